/*
 * Builds KioskConfig objects for the dagger graph: get delegates to newKioskConfig, which pulls
 * the Application and AppConfigProvider from their providers and passes them to the KioskConfig
 * constructor. Nothing is cached here, so each call produces a new instance that rereads every
 * resource.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.app.config.AppConfigProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates {@link KioskConfig} instances from the application and config providers.
 */
public final class KioskConfigFactory implements Factory<KioskConfig> {
    private final Provider<Application> applicationProvider;
    private final Provider<AppConfigProvider> configProvider;

    @Override
    public KioskConfig get() {
        return newKioskConfig();
    }

    public KioskConfigFactory(final Provider<Application> applicationProvider,
            final Provider<AppConfigProvider> configProvider) {
        this.applicationProvider = applicationProvider;
        this.configProvider = configProvider;
    }

    public KioskConfig newKioskConfig() {
        return new KioskConfig(applicationProvider.get(), configProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor; it only stores the two providers and does
     * not call them until an instance is requested.
     */
    public static KioskConfigFactory create(final Provider<Application> applicationProvider,
            final Provider<AppConfigProvider> configProvider) {
        return new KioskConfigFactory(applicationProvider, configProvider);
    }
}
