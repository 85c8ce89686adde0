/*
 * Dagger-style factory that builds a ResourceManager from five providers. The untyped get()
 * delegates to create(), which calls get() on each provider anew for every call. The providers'
 * own scoping therefore decides whether the dependencies are shared. The static create(...) only
 * wraps the constructor.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStatusFactory implements Factory {

    private final Provider<Application> applicationProvider;

    private final Provider<AndroidStatusSource> preferencesProvider;

    private final Provider<AppConfig> configProvider;

    private final Provider<HttpConfig> localeProvider;

    private final Provider<ConnectivityService> connectivityProvider;

    @Override
    public Object get() {
        return create();
    }

    public AppStatusFactory(Provider<Application> applicationProvider, Provider<AndroidStatusSource> preferencesProvider, Provider<AppConfig> configProvider, Provider<HttpConfig> localeProvider, Provider<ConnectivityService> connectivityProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.configProvider = configProvider;
        this.localeProvider = localeProvider;
        this.connectivityProvider = connectivityProvider;
    }

    public ResourceManager create() {
        // Arguments go in constructor order: application, status source, app config, HTTP config,
        // connectivity service. Nothing is cached, so each call yields a new ResourceManager.
        return new ResourceManager(applicationProvider.get(), preferencesProvider.get(), configProvider.get(), localeProvider.get(), connectivityProvider.get());
    }

    public static AppStatusFactory create(Provider<Application> applicationProvider, Provider<AndroidStatusSource> preferencesProvider, Provider<AppConfig> configProvider, Provider<HttpConfig> localeProvider, Provider<ConnectivityService> connectivityProvider) {
        return new AppStatusFactory(applicationProvider, preferencesProvider, configProvider, localeProvider, connectivityProvider);
    }
}
