package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

/**
 * Builds a new ConnectivityService on every get(), reading both providers at that moment.
 */
public final class ConnectivityProviderFactory implements dagger.a.d {
    private final javax.a.a_2<Application> applicationProvider;
    private final javax.a.a_2<ConnectivityManager> connectivityManagerProvider;

    @Override
    public Object b() {
        // b() only forwards to get(), so it also builds a new service.
        return get();
    }

    public ConnectivityProviderFactory(javax.a.a_2<Application> applicationProvider, javax.a.a_2<ConnectivityManager> connectivityManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public ConnectivityService get() {
        // The message applies to a null result from provideConnectivity, which is not declared
        // nullable.
        return dagger.a.f.a(StorytellingProviders.provideConnectivity(this.applicationProvider.b(), this.connectivityManagerProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConnectivityProviderFactory create(javax.a.a_2<Application> applicationProvider, javax.a.a_2<ConnectivityManager> connectivityManagerProvider) {
        return new ConnectivityProviderFactory(applicationProvider, connectivityManagerProvider);
    }
}
