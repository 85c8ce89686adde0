/*
 * Builds the ConnectivityService from the system ConnectivityManager and the Application. Both are
 * held as providers and resolved only when get() runs. get() and provideConnectivity() share one
 * path into PurpleModule.provideConnectivity.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityFactory implements Factory<ConnectivityService> {
    private final javax.inject.Provider<ConnectivityManager> connectivityManager;

    private final javax.inject.Provider<Application> application;

    public ConnectivityFactory(final javax.inject.Provider<ConnectivityManager> connectivityManager, final javax.inject.Provider<Application> application) {
        this.connectivityManager = connectivityManager;
        this.application = application;
    }

    @Override
    public ConnectivityService get() {
        return provideConnectivity();
    }

    public ConnectivityService provideConnectivity() {
        // connectivityManager is resolved before application, matching the module's parameter
        // order. The pair is fetched again on each call, and a null service raises
        // NullPointerException.
        return Preconditions.checkNotNull(PurpleModule.provideConnectivity(connectivityManager.get(), application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConnectivityFactory create(final javax.inject.Provider<ConnectivityManager> connectivityManager, final javax.inject.Provider<Application> application) {
        return new ConnectivityFactory(connectivityManager, application);
    }
}
