/*
 * Holds providers for ComposerConnectFragment's dependencies and offers a static setter that
 * writes the metadata manager into the fragment. The constructor stores four providers (event bus,
 * tracking, view-model factory and metadata) in the order given. injectAnalytics takes a ready
 * value and assigns it to the fragment's field directly, so that field must be visible to this
 * package.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.PurpleAppViewModelFactory;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class ComposerConnectFragmentMembersInjector {
    private final Provider<MetadataManager> analyticsProvider;
    private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;
    private final Provider<PurpleAppViewModelFactory> preferencesProvider;
    private final Provider<TrackingManager> trackingProvider;

    public ComposerConnectFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBusProvider, Provider<TrackingManager> trackingProvider, Provider<PurpleAppViewModelFactory> preferencesProvider, Provider<MetadataManager> analyticsProvider) {
        this.eventBusProvider = eventBusProvider;
        this.trackingProvider = trackingProvider;
        this.preferencesProvider = preferencesProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static void injectAnalytics(ComposerConnectFragment instance, MetadataManager metadataManager) {
        instance.metadataManager = metadataManager;
    }
}
