/*
 * OkHttp interceptor that copies every HttpConfig parameter into a request header before passing
 * the request on.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.commons.http.HttpConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's identity (HttpConfig parameters) as headers with every backend request.
 */
public final class HeaderInterceptor implements Interceptor {

    private final HttpConfig config;

    public HeaderInterceptor(HttpConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();
        // header() replaces any existing value of the same name, so a config parameter overrides a
        // header the caller set. The parameters are read anew for each request.
        for (Map.Entry<String, String> parameter : config.getParameters().entrySet()) {
            builder.header(parameter.getKey(), parameter.getValue());
        }
        return chain.proceed(builder.build());
    }
}
