/*
 * provideHttpClient returns the interceptor made by PurpleModule.provideHeaderInterceptor from the
 * resolved HttpConfig; no client object is built here.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.commons.http.HttpConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies okhttp3.Interceptor, built from HttpConfig by PurpleModule.provideHttpClient.
 */
public final class HttpFactory implements Factory<okhttp3.Interceptor> {
    private final javax.inject.Provider<HttpConfig> httpConfig;

    public HttpFactory(final javax.inject.Provider<HttpConfig> httpConfig) {
        this.httpConfig = httpConfig;
    }

    @Override
    public okhttp3.Interceptor get() {
        return provideHttpClient();
    }

    public okhttp3.Interceptor provideHttpClient() {
        // httpConfig is resolved on every call. A null interceptor throws NullPointerException
        // rather than being returned.
        return Preconditions.checkNotNull(PurpleModule.provideHeaderInterceptor(httpConfig.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static HttpFactory create(final javax.inject.Provider<HttpConfig> httpConfig) {
        return new HttpFactory(httpConfig);
    }
}
