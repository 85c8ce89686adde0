package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies okhttp3.t from PurpleModule.provideBaseUrl, which receives a freshly resolved AppConfig
 * on every get().
 */
public final class OkHttpClientFactory implements Factory<okhttp3.t> {
    private final javax.inject.Provider<AppConfig> appConfig;

    public OkHttpClientFactory(final javax.inject.Provider<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public okhttp3.t get() {
        return provideOkHttpClient();
    }

    public okhttp3.t provideOkHttpClient() {
        // A null from the module throws NullPointerException instead of being injected.
        return Preconditions.checkNotNull(PurpleModule.provideBaseUrl(appConfig.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static OkHttpClientFactory create(final javax.inject.Provider<AppConfig> appConfig) {
        return new OkHttpClientFactory(appConfig);
    }
}
