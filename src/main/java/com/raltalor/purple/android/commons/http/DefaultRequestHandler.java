package com.raltalor.purple.android.commons.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * First interceptor of every client: asks for answers in the current language, unless the
 * request names one itself.
 */
public class DefaultRequestHandler implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        if (request.header("Accept-Language") != null) {
            return chain.proceed(request);
        }
        final String language = HttpConfig.getCurrentLocale().replace('_', '-');
        return chain.proceed(request.newBuilder().header("Accept-Language", language).build());
    }
}
