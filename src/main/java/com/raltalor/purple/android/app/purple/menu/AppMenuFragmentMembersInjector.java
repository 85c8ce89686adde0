/*
 * Holds providers for the menu fragment's dependencies and offers static setters that write a
 * resource manager and an action URL manager straight into an AppMenuFragment's fields. The
 * constructor only stores the five providers, while the static inject methods take instances that
 * are already resolved, so they can be called without creating this class.
 */
package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.PurpleAppViewModelFactory;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class AppMenuFragmentMembersInjector {
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<PurpleAppViewModelFactory> dispatcherProvider;
    private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;
    private final Provider<ResourceManager> statusProvider;
    private final Provider<TrackingManager> trackingProvider;

    public AppMenuFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBusProvider, Provider<TrackingManager> trackingProvider, Provider<PurpleAppViewModelFactory> dispatcherProvider, Provider<ResourceManager> statusProvider, Provider<ActionUrlManager> actionUrlManagerProvider) {
        this.eventBusProvider = eventBusProvider;
        this.trackingProvider = trackingProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.statusProvider = statusProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
    }

    /**
     * The value lands in the fragment's appResourcesManager field, even though the method and
     * parameter are named for status.
     */
    public static void injectStatus(AppMenuFragment appMenuFragment, ResourceManager resourceManager) {
        appMenuFragment.appResourcesManager = resourceManager;
    }

    /**
     * Like injectStatus, this assigns directly with no null check, so passing null leaves the
     * fragment's field null.
     */
    public static void injectActionUrlManager(AppMenuFragment appMenuFragment, ActionUrlManager actionUrlManager) {
        appMenuFragment.actionUrlManager = actionUrlManager;
    }
}
