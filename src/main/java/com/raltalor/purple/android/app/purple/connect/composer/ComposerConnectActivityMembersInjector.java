/*
 * Holds the dependency providers for ComposerConnectActivity and offers static setters that write
 * injected values straight into the activity's fields. The constructor takes eight providers in a
 * fixed order (status, action URL, config, tracking, resource, kiosk, content and view-model
 * factory) and stores each in its matching field. The static inject methods take ready values, not
 * providers, so a caller can set the content manager and view-model factory on an activity without
 * building this object.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class ComposerConnectActivityMembersInjector {
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<ContentManager> contentProvider;
    private final Provider<KioskContext> kioskProvider;
    private final Provider<AppConfig> configProvider;
    private final Provider<ResourceManager> statusCheckerProvider;
    private final Provider<AppStatusManager> statusProvider;
    private final Provider<TrackingManager> trackingProvider;
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public ComposerConnectActivityMembersInjector(Provider<AppStatusManager> statusProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> configProvider, Provider<TrackingManager> trackingProvider, Provider<ResourceManager> statusCheckerProvider, Provider<KioskContext> kioskProvider, Provider<ContentManager> contentProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.statusProvider = statusProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.configProvider = configProvider;
        this.trackingProvider = trackingProvider;
        this.statusCheckerProvider = statusCheckerProvider;
        this.kioskProvider = kioskProvider;
        this.contentProvider = contentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static void injectContentRepository(ComposerConnectActivity instance, ContentManager contentManager) {
        // Assigns the field directly, so contentManager on the activity must stay visible to this
        // package; no null check is made.
        instance.contentManager = contentManager;
    }

    public static void injectViewModelFactory(ComposerConnectActivity instance, ViewModelProvider.Factory viewModelFactory) {
        // Same direct field write as above, here for the factory the activity uses to create its
        // view models.
        instance.viewModelFactory = viewModelFactory;
    }
}
