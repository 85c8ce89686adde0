/*
 * The class and method are named for an OkHttp client, but what is produced is a base URL as an
 * okhttp3.HttpUrl; no client is created here.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies okhttp3.HttpUrl from PurpleModule.provideBaseUrl, which receives a freshly resolved AppConfig
 * on every get().
 */
public final class OkHttpClientFactory implements Factory<okhttp3.HttpUrl> {
    private final javax.inject.Provider<AppConfig> appConfig;

    public OkHttpClientFactory(final javax.inject.Provider<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public okhttp3.HttpUrl get() {
        return provideOkHttpClient();
    }

    public okhttp3.HttpUrl provideOkHttpClient() {
        // A null URL from provideBaseUrl throws NullPointerException with this message, so
        // consumers never receive a null base URL.
        return Preconditions.checkNotNull(PurpleModule.provideBaseUrl(appConfig.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static OkHttpClientFactory create(final javax.inject.Provider<AppConfig> appConfig) {
        return new OkHttpClientFactory(appConfig);
    }
}
