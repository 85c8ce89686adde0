/*
 * A Dagger factory that builds the channel's article adapter. It takes one instance from each
 * injected provider and hands them, together with the fragment module, to the module's adapter
 * method. get() is the instance path; provideAdapter does the same delegation for callers that
 * already hold the resolved arguments. The module is stored as a plain object rather than a
 * provider, so every adapter built by one factory reads the arguments of the same fragment.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

/**
 * Builds a new ChannelArticleAdapter on every get(). Each call resolves all five providers afresh
 * and delegates to the module.
 */
public final class ChannelArticlesAdapterFactory implements Factory<ChannelArticleAdapter> {

    /**
     * Held directly, not behind a provider, because the module carries the fragment whose
     * arguments decide the adapter's first-channel flag.
     */
    private final KioskChannelFragmentModule moduleFactory;
    private final Provider<HttpConfig> purpleManagerRequestUrlBuilderProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<FontLoader> appResourcesManagerProvider;
    private final Provider<KioskPurchasesManager> kioskPurchasesManagerProvider;
    private final Provider<PlaceholderDrawableLoader> channelPlaceholderDrawableManagerProvider;

    public ChannelArticlesAdapterFactory(KioskChannelFragmentModule moduleFactory,
            Provider<HttpConfig> purpleManagerRequestUrlBuilderProvider,
            Provider<EventBus> eventBusProvider,
            Provider<FontLoader> appResourcesManagerProvider, Provider<KioskPurchasesManager> kioskPurchasesManagerProvider, Provider<PlaceholderDrawableLoader> channelPlaceholderDrawableManagerProvider) {
        this.moduleFactory = moduleFactory;
        this.purpleManagerRequestUrlBuilderProvider = purpleManagerRequestUrlBuilderProvider;
        this.eventBusProvider = eventBusProvider;
        this.appResourcesManagerProvider = appResourcesManagerProvider;
        this.kioskPurchasesManagerProvider = kioskPurchasesManagerProvider;
        this.channelPlaceholderDrawableManagerProvider = channelPlaceholderDrawableManagerProvider;
    }

    @Override
    public ChannelArticleAdapter get() {
        // Whether a provider returns a shared or a new instance depends on its binding; this
        // factory caches nothing itself.
        return provideAdapter(moduleFactory, purpleManagerRequestUrlBuilderProvider.get(), eventBusProvider.get(), appResourcesManagerProvider.get(), kioskPurchasesManagerProvider.get(), channelPlaceholderDrawableManagerProvider.get());
    }

    public static ChannelArticleAdapter provideAdapter(
            KioskChannelFragmentModule moduleFactory,
            HttpConfig purpleManagerRequestUrlBuilder,
            EventBus eventBus,
            FontLoader appResourcesManager,
            KioskPurchasesManager kioskPurchasesManager,
            PlaceholderDrawableLoader channelPlaceholderDrawableManager) {
        // A null adapter from the module becomes a NullPointerException with this message instead
        // of passing into injection.
        return Preconditions.checkNotNull(moduleFactory.providesChannelArticlesAdapter(purpleManagerRequestUrlBuilder, eventBus, appResourcesManager, kioskPurchasesManager, channelPlaceholderDrawableManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
