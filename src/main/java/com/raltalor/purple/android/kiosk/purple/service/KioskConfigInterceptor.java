package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Lets kiosk requests through only once the app configuration is ready; until then they fail
 * like an unreachable server.
 */
public class KioskConfigInterceptor implements Interceptor {

    private final KioskConfig settings;

    public KioskConfigInterceptor(KioskConfig settings) {
        this.settings = settings;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!settings.isConfigEnabled()) {
            throw new IOException("App configuration is not ready");
        }
        return chain.proceed(chain.request());
    }
}
