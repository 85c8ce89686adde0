/*
 * Sets dependencies on a PurplePresenterActivity by writing its package-private fields directly.
 * Each of the three static inject methods assigns one field. The first is the PresenterComponent
 * that getComponent hands to presenter fragments. The second is the Presenter2 registry that
 * addPresenterFragment uses to pick the fragment class, and the third is the AppSingleton that
 * openScreen and setItem use for access checks. The constructor only stores providers, while the
 * static methods take ready instances. They must run before the activity reads those fields, which
 * stay null until set.
 */
package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.presenter.PresenterComponent;

import javax.inject.Provider;

public final class PresenterActivityMembersInjector {

    private final Provider<AppStatusManager> appStatusManagerProvider;
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<AppConfig> appConfigProvider;
    private final Provider<TrackingManager> trackingManagerProvider;
    private final Provider<ResourceManager> resourceManagerProvider;
    private final Provider<KioskContext> kioskContextProvider;
    private final Provider<AppMenuManager> appMenuManagerProvider;
    private final Provider<PresenterComponent> presenterComponentProvider;
    private final Provider<Presenter2> presenter2Provider;
    private final Provider<AppSingleton> appSingletonProvider;

    /**
     * Keeps one provider per dependency, in parameter order; none is resolved here, so
     * construction creates no dependency.
     */
    public PresenterActivityMembersInjector(Provider<AppStatusManager> appStatusManagerProvider,
                                            Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> appConfigProvider,
                                            Provider<TrackingManager> trackingManagerProvider, Provider<ResourceManager> resourceManagerProvider,
                                            Provider<KioskContext> kioskContextProvider, Provider<AppMenuManager> appMenuManagerProvider,
                                            Provider<PresenterComponent> presenterComponentProvider,
                                            Provider<Presenter2> presenter2Provider,
                                            Provider<AppSingleton> appSingletonProvider) {
        this.appStatusManagerProvider = appStatusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.appConfigProvider = appConfigProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.resourceManagerProvider = resourceManagerProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.appMenuManagerProvider = appMenuManagerProvider;
        this.presenterComponentProvider = presenterComponentProvider;
        this.presenter2Provider = presenter2Provider;
        this.appSingletonProvider = appSingletonProvider;
    }


    /**
     * Direct field writes need this class to stay in the activity's package, because
     * presenterComponent, presenterRegistry and appSingleton have no access modifier.
     */
    public static void injectPresenterComponent(PurplePresenterActivity instance, PresenterComponent presenterComponent) {
        instance.presenterComponent = presenterComponent;
    }

    public static void injectPresenterRegistry(PurplePresenterActivity instance, Presenter2 presenterRegistry) {
        instance.presenterRegistry = presenterRegistry;
    }

    public static void injectAppSingleton(PurplePresenterActivity instance, AppSingleton appSingleton) {
        instance.appSingleton = appSingleton;
    }
}
