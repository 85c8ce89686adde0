/*
 * Sets the injectable fields of ChannelArticleFragment. Each of the seven static methods writes
 * one collaborator directly into the matching protected field, which is why those fields are not
 * private. The constructor only stores seven providers, one per field type. The static methods
 * take the values themselves, not providers, so callers must resolve each value before calling
 * them.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import javax.inject.Provider;

public final class ChannelArticleFragment_MembersInjector
{
    /**
     * Providers are held by type. When wiring, match each one to a fragment field by its type
     * parameter rather than by its name.
     */
    private final Provider<KioskSettings> issueProvider;
    private final Provider<ContentManager> contentProvider;
    private final Provider<KioskPurchasesManager> kioskProvider;
    private final Provider<ConnectivityService> connectivityProvider;
    private final Provider<KioskManager> kioskManagerProvider;
    private final Provider<AnalyticsTracker> presenterProvider;
    private final Provider<StorytellingFragmentFactory> contentFactoryProvider;

    public ChannelArticleFragment_MembersInjector(
        Provider<KioskSettings> issueProvider,
        Provider<ContentManager> contentProvider,
        Provider<KioskPurchasesManager> kioskProvider,
        Provider<ConnectivityService> connectivityProvider,
        Provider<KioskManager> kioskManagerProvider,
        Provider<AnalyticsTracker> presenterProvider,
        Provider<StorytellingFragmentFactory> contentFactoryProvider)
    {
        this.issueProvider = issueProvider;
        this.contentProvider = contentProvider;
        this.kioskProvider = kioskProvider;
        this.connectivityProvider = connectivityProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.presenterProvider = presenterProvider;
        this.contentFactoryProvider = contentFactoryProvider;
    }

    public static void injectKioskSettings(ChannelArticleFragment instance, KioskSettings issueProvider)
    {
        // Each assignment replaces any earlier value, and a null argument is stored as given.
        instance.kioskSettings = issueProvider;
    }

    public static void injectContent(ChannelArticleFragment instance, ContentManager contentProvider)
    {
        instance.contentManager = contentProvider;
    }

    public static void injectKiosk(ChannelArticleFragment instance, KioskPurchasesManager kioskProvider)
    {
        instance.purchasesManager = kioskProvider;
    }

    public static void injectConnectivity(ChannelArticleFragment instance, ConnectivityService connectivityManager)
    {
        // Supplies the connectivity service that createIssuePresenter hands to each new presenter.
        instance.connectivityService = connectivityManager;
    }

    public static void injectKioskManager(ChannelArticleFragment instance, KioskManager kioskManager)
    {
        instance.kioskManager = kioskManager;
    }

    public static void injectPresenter(ChannelArticleFragment instance, AnalyticsTracker presenter)
    {
        // Supplies the tracker that onContentLoaded uses to record ContentOpenedEvent.
        instance.analyticsTracker = presenter;
    }

    public static void injectContentFactory(ChannelArticleFragment instance, StorytellingFragmentFactory contentFactory)
    {
        // Supplies the factory that builds the child content fragment once the bundle has loaded.
        instance.fragmentFactory = contentFactory;
    }
}
