/*
 * Builds an AppStatusManager from five dependencies held as providers: the Application, the
 * AppConfig, the ConnectivityService, the AndroidStatusSource and the AppStatusAPI. Nothing is
 * resolved when the factory is constructed. Each get() resolves all five, hands them to
 * PurpleModule.provideAppStatusManager and rejects a null result.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppStatusFactory implements Factory<AppStatusManager> {
    private final javax.inject.Provider<Application> application;

    private final javax.inject.Provider<AppConfig> appConfig;

    private final javax.inject.Provider<ConnectivityService> connectivityStatus;

    private final javax.inject.Provider<AndroidStatusSource> androidStatusSource;

    private final javax.inject.Provider<AppStatusAPI> appStatusApi;

    /**
     * Only stores the providers, so a binding that fails to build fails later, when get() is
     * called, not here.
     */
    public AppStatusFactory(final javax.inject.Provider<Application> application, final javax.inject.Provider<AppConfig> appConfig, final javax.inject.Provider<ConnectivityService> connectivityStatus, final javax.inject.Provider<AndroidStatusSource> androidStatusSource, final javax.inject.Provider<AppStatusAPI> appStatusApi) {
        this.application = application;
        this.appConfig = appConfig;
        this.connectivityStatus = connectivityStatus;
        this.androidStatusSource = androidStatusSource;
        this.appStatusApi = appStatusApi;
    }

    @Override
    public AppStatusManager get() {
        return provideAppStatus();
    }

    public AppStatusManager provideAppStatus() {
        // Java evaluates arguments left to right, so the order is application, appConfig,
        // connectivityStatus, androidStatusSource, then appStatusApi. If one of them throws, the
        // later ones are never asked. A null manager throws NullPointerException instead of
        // reaching callers.
        return Preconditions.checkNotNull(PurpleModule.provideAppStatusManager(application.get(), appConfig.get(), connectivityStatus.get(), androidStatusSource.get(), appStatusApi.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppStatusFactory create(final javax.inject.Provider<Application> application, final javax.inject.Provider<AppConfig> appConfig, final javax.inject.Provider<ConnectivityService> connectivityStatus, final javax.inject.Provider<AndroidStatusSource> androidStatusSource, final javax.inject.Provider<AppStatusAPI> appStatusApi) {
        // Returns a new factory on each call; a caller that needs one shared factory must keep the
        // instance itself.
        return new AppStatusFactory(application, appConfig, connectivityStatus, androidStatusSource, appStatusApi);
    }
}
