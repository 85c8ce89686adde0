/*
 * Keeps a Provider for each of seven dependencies of the splash screen. It also offers a static
 * injectInitializationManager that writes SplashActivity's package-private initializationManager
 * field. Because the injector sits in the same package as the activity, it can assign that field
 * directly. The activity depends on the assignment having happened before onStart and onStop,
 * which both dereference the manager.
 */
package com.raltalor.purple.android.app.purple.splash;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

/**
 * Injects the members of the {@link SplashActivity}.
 */
public final class SplashActivityMembersInjector {
    private final Provider<AppStatusManager> statusProvider;
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<AppConfig> configProvider;
    private final Provider<TrackingManager> trackingProvider;
    private final Provider<ResourceManager> statusRepositoryProvider;
    private final Provider<KioskContext> kioskManagerProvider;
    private final Provider<AppInitializationManager> initializationManagerProvider;

    /**
     * The constructor only stores the providers; it calls get on none of them, so no dependency is
     * created here.
     */
    public SplashActivityMembersInjector(
            Provider<AppStatusManager> statusProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<AppConfig> configProvider,
            Provider<TrackingManager> trackingProvider,
            Provider<ResourceManager> statusRepositoryProvider,
            Provider<KioskContext> kioskManagerProvider,
            Provider<AppInitializationManager> initializationManagerProvider) {
        this.statusProvider = statusProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.configProvider = configProvider;
        this.trackingProvider = trackingProvider;
        this.statusRepositoryProvider = statusRepositoryProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.initializationManagerProvider = initializationManagerProvider;
    }


    /**
     * Static, so it needs no injector instance. The manager passed in is assigned as is, and the
     * activity will call getInitializationState, addListener and removeListener on it.
     */
    public static void injectInitializationManager(
            SplashActivity instance, AppInitializationManager initializationManager) {
        instance.initializationManager = initializationManager;
    }
}
