/*
 * Builds an OkHttp interceptor that stamps every request with one User-Agent header.
 */
package com.raltalor.purple.android.commons.http;

import android.os.Build;

import okhttp3.Interceptor;

/**
 * Sets the User-Agent header, e.g. "PK Android/3.10.2 (Android 15; Pixel)".
 */
public final class UserAgentInterceptors {

    private UserAgentInterceptors() {
    }

    public static Interceptor create(String name, String version) {
        // Formatted once per create call and then reused for every request through this
        // interceptor.
        final String userAgent = String.format("%s/%s (Android %s; %s)", name, version, Build.VERSION.RELEASE, Build.MODEL);
        // header() replaces any User-Agent the request already had.
        return chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
