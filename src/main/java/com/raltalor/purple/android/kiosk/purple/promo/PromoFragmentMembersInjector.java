/*
 * Holds Providers for the promo fragment's dependencies, taken in a fixed constructor order, and
 * offers static methods that assign each dependency to the matching package-private PromoFragment
 * field. Sharing the fragment's package is what lets these methods write those fields directly.
 * Some parameter names differ from field names: the issue store goes to issueRepository, the kiosk
 * downloader to kioskDownloader and the storytelling factory to storytellingFragmentFactory. Only
 * the first two constructor Providers have no matching static method in this class.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import android.arch.lifecycle.ViewModelProvider;

import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class PromoFragmentMembersInjector {
    private final Provider<EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactory;

    private final Provider<KioskManagerImpl> issueStoreProvider;

    private final Provider<KioskConfig> kioskStoreProvider;

    private final Provider<KioskSettings> kioskDownloaderProvider;

    private final Provider<ConnectivityService> networkMonitorProvider;

    private final Provider<KioskContext> kioskHostProvider;

    private final Provider<StorytellingFragmentFactory> storytellingFactoryProvider;

    private final Provider<ContentManager> contentManagerProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<StorytellingContent> contentProviderProvider;

    /**
     * Each Provider is stored in the field for the same position, so the argument order must match
     * the parameter list.
     */
    public PromoFragmentMembersInjector(Provider<EventBus> eventBusProvider, Provider<ViewModelProvider.Factory> viewModelFactory, Provider<KioskManagerImpl> issueStoreProvider, Provider<KioskConfig> kioskStoreProvider, Provider<KioskSettings> kioskDownloaderProvider, Provider<ConnectivityService> networkMonitorProvider, Provider<KioskContext> kioskHostProvider, Provider<StorytellingFragmentFactory> storytellingFactoryProvider, Provider<ContentManager> contentManagerProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<StorytellingContent> contentProviderProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactory = viewModelFactory;
        this.issueStoreProvider = issueStoreProvider;
        this.kioskStoreProvider = kioskStoreProvider;
        this.kioskDownloaderProvider = kioskDownloaderProvider;
        this.networkMonitorProvider = networkMonitorProvider;
        this.kioskHostProvider = kioskHostProvider;
        this.storytellingFactoryProvider = storytellingFactoryProvider;
        this.contentManagerProvider = contentManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.contentProviderProvider = contentProviderProvider;
    }

    /**
     * Static, so it can fill any fragment instance; it writes the issueRepository field.
     */
    public static void injectIssueStore(PromoFragment instance, KioskManagerImpl issueStore) {
        instance.issueRepository = issueStore;
    }

    public static void injectKioskStore(PromoFragment instance, KioskConfig kioskStore) {
        instance.kioskStore = kioskStore;
    }

    /**
     * The KioskSettings given here is the object the fragment uses for download state, storage
     * path and starting and cancelling downloads.
     */
    public static void injectKioskDownloader(PromoFragment instance, KioskSettings kioskDownloader) {
        instance.kioskDownloader = kioskDownloader;
    }

    public static void injectNetworkMonitor(PromoFragment instance, ConnectivityService networkMonitor) {
        instance.networkMonitor = networkMonitor;
    }

    /**
     * The kiosk host supplies the ActionUrlManager that OpenEvent actions use and the listener
     * that receives navigation events.
     */
    public static void injectKioskHost(PromoFragment instance, KioskContext kioskHost) {
        instance.kioskHost = kioskHost;
    }

    /**
     * The factory given here builds the child fragment that shows the first promo content.
     */
    public static void injectStorytellingFactory(PromoFragment instance, StorytellingFragmentFactory storytellingFactory) {
        instance.storytellingFragmentFactory = storytellingFactory;
    }

    public static void injectContentManager(PromoFragment instance, ContentManager contentManager) {
        instance.contentManager = contentManager;
    }

    /**
     * This ActionUrlManager handles ActionUrlEvent actions and is separate from the one taken from
     * the kiosk host.
     */
    public static void injectActionUrlManager(PromoFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    /**
     * resolveUri uses this content provider to resolve relative links.
     */
    public static void injectContentProvider(PromoFragment instance, StorytellingContent contentProvider) {
        instance.contentProvider = contentProvider;
    }
}
