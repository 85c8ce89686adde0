/*
 * Supplies a ConnectivityService by passing an Application and a ConnectivityManager, each taken
 * from its injected provider, to StorytellingProviders.provideConnectivity. The factory holds only
 * the two providers and keeps no result between calls.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

public final class ConnectivityProviderFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Application> applicationProvider;
    private final javax.inject.Provider<ConnectivityManager> connectivityManagerProvider;

    public ConnectivityProviderFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<ConnectivityManager> connectivityManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public ConnectivityService get() {
        // Both providers are read on every call, and provideConnectivity constructs a new
        // AndroidConnectivityService, so each get returns a fresh instance. A null result would
        // throw NullPointerException.
        return dagger.internal.Preconditions.checkNotNull(StorytellingProviders.provideConnectivity(this.applicationProvider.get(), this.connectivityManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConnectivityProviderFactory create(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<ConnectivityManager> connectivityManagerProvider) {
        return new ConnectivityProviderFactory(applicationProvider, connectivityManagerProvider);
    }
}
