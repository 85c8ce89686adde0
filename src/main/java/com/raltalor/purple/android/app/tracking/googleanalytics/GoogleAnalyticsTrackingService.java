/*
 * Sends the app's tracking events to Google Analytics. init creates the library service and a
 * configured tracker. trackAction, trackView and trackPurchase each turn an event and its
 * EventConfig parameters into a hit map and pass it to sendEvent. Config strings are templates
 * filled in with the event's parameters, and the latest deep link URI is attached as campaign data
 * to every later hit. Tracker and service calls are null-checked, so hits made before init are
 * dropped, and opt-out follows the tracking preference both at init and on later changes.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import de.psdev.licensesdialog.model.Notice;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import mu.KLogging;

public class GoogleAnalyticsTrackingService extends BaseTrackingService {

    /**
     * Only instance of the nested Companion; it provides the logger used for debug output of each
     * incoming event.
     */
    public static final Companion Companion = new Companion();

    /**
     * Set only at the end of init; while it is null, onTrackingPreferenceChanged does nothing.
     */
    private GoogleAnalyticsService googleAnalytics;
    /**
     * Null until init completes; setTrackerCurrency, setCurrentScreenName and sendEvent all skip
     * their work while it is null.
     */
    private GoogleAnalyticsTracker googleAnalyticsTracker;
    /**
     * Last URI given to handleDeepLink; it is read by setCampaignParamsFromUrl on every subsequent
     * hit until another deep link replaces it.
     */
    private Uri deepLinkUri;

    // Exposes the placeholder replacement of the base class.
    public static final String resolveTemplate(String str, Map map) {
        return BaseTrackingService.replacePlaceholders(str, map);
    }

    public GoogleAnalyticsTrackingService(Application application, SettingsStore settingsManager, AppConfigProvider configurationManager, ActionUrlManager actionUrlManager, TrackingManager trackingManager, PushManager pushManager) {
        super(application, settingsManager, configurationManager, actionUrlManager, trackingManager, pushManager);
    }

    @Override
    public void init() {
        // Obtained through the protected factory, so a subclass can substitute its own service.
        GoogleAnalyticsService analyticsService = getGoogleAnalyticsService();
        // Opt-out is the inverse of the tracking setting, so a disabled preference suppresses
        // sending from the start.
        analyticsService.setAppOptOut(!isTrackingEnabled());
        // The library dispatches queued hits every 5 seconds.
        analyticsService.setLocalDispatchPeriod(5);
        String trackingId = this.mApplication.getString(R.string.tracking_google_analytics_id);
        GoogleAnalyticsTracker newTracker = analyticsService.newTracker(trackingId);
        // Together with the settings below, this limits what the tracker collects: anonymized IP,
        // and no advertising ID or exception reports.
        newTracker.setAnonymizeIp(true);
        // Disable automatic activity tracking
        newTracker.set("ga_autoActivityTracking", "false");
        newTracker.setEnableAdvertisingIdCollection(false);
        newTracker.setExceptionReporting(false);
        // Both fields are assigned last, so if any step above throws, the service keeps its
        // pre-init state and later calls stay no-ops.
        this.googleAnalyticsTracker = newTracker;
        this.googleAnalytics = analyticsService;
    }

    @Override
    public String getVersionInfo() {
        // For version resources "1.2" and "a1b2", the result is "1.2 (a1b2)".
        String pattern = "%s (%s)";
        Object[] args = new Object[2];
        args[0] = this.mApplication.getString(R.string.tracking_googleanalytics_version);
        args[1] = this.mApplication.getString(R.string.tracking_googleanalytics_scm_version);
        String format = String.format(pattern, Arrays.copyOf(args, args.length));
        return format;
    }

    @Override
    public Collection<Notice> getOpenSourceNotices() {
        return CollectionsKt.emptyList();
    }

    @Override
    public void onTrackingPreferenceChanged(boolean trackingEnabled) {
        GoogleAnalyticsService googleAnalyticsService = this.googleAnalytics;
        // A change that arrives before init is ignored here; init sets opt-out from
        // isTrackingEnabled instead.
        if (googleAnalyticsService != null) {
            googleAnalyticsService.setAppOptOut(!trackingEnabled);
        }
    }

    @Override
    public void trackAction(TrackActionEvent trackingEvent, EventConfig trackingConfig) {
        Companion.getLogger().debug("trackAction[trackingEvent={}, trackingConfig={}", trackingEvent, trackingConfig);
        // Category, action and label come from config templates filled with the event's
        // parameters; a missing config key passes a null template on to replacePlaceholders.
        String category = resolveTemplate((String) trackingConfig.getParameters().get("category"), trackingEvent.getParameters());
        String action = resolveTemplate((String) trackingConfig.getParameters().get("action"), trackingEvent.getParameters());
        String label = resolveTemplate((String) trackingConfig.getParameters().get("label"), trackingEvent.getParameters());
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);
        // Campaign data comes from the latest deep link; without one, the hit carries none.
        Uri uri = this.deepLinkUri;
        if (uri != null) {
            eventBuilder.setCampaignParamsFromUrl(uri.toString());
        }
        Map<String, String> eventParams = eventBuilder.build();
        sendEvent(eventParams);
    }

    @Override
    public void trackView(TrackViewEvent trackViewEvent, EventConfig eventConfig) {
        Companion.getLogger().debug("trackView[viewEvent={}, trackingConfig={}", trackViewEvent, eventConfig);
        String str = (String) eventConfig.getParameters().get("name");
        // A view config without a name sends nothing, not even a screen hit under the previous
        // screen name.
        if (!TextUtils.isEmpty(str)) {
            String screenName = resolveTemplate(str, trackViewEvent.getParameters());
            // The name is set on the tracker rather than the builder, so it stays in effect for
            // later hits, purchase hits included, until the next named view.
            setCurrentScreenName(screenName);
            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            Uri uri = this.deepLinkUri;
            if (uri != null) {
                screenViewBuilder.setCampaignParamsFromUrl(uri.toString());
            }
            Map<String, String> eventParams = screenViewBuilder.build();
            sendEvent(eventParams);
        }
    }

    @Override
    public void trackPurchase(TrackPurchaseEvent trackPurchaseEvent, EventConfig trackPurchaseConfigEventConfig) {
        Companion.getLogger().debug("trackPurchase[purchaseEvent={}, purchaseConfig={}", trackPurchaseEvent, trackPurchaseConfigEventConfig);
        // The product ID doubles as the name and quantity is fixed at 1. The same price serves as
        // item price and transaction revenue: a price of 4.99 gives price 4.99 and revenue 4.99.
        Product product = new Product().setId(trackPurchaseEvent.getProductId()).setName(trackPurchaseEvent.getProductId()).setPrice(trackPurchaseEvent.getPrice().doubleValue()).setQuantity(1);
        ProductAction productAction = new ProductAction("purchase").setTransactionId(trackPurchaseEvent.getTransactionId()).setTransactionRevenue(trackPurchaseEvent.getPrice().doubleValue());
        // The purchase travels as ecommerce data on a screen view hit, so it carries the tracker's
        // current screen name.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(productAction);
        Uri uri = this.deepLinkUri;
        if (uri != null) {
            builder.setCampaignParamsFromUrl(uri.toString());
        }
        String currencyCode = trackPurchaseEvent.getCurrencyCode();
        // The currency is set on the tracker before building, so it also applies to hits sent
        // after this purchase until another purchase changes it.
        setTrackerCurrency(currencyCode);
        Map<String, String> eventParams = builder.build();
        sendEvent(eventParams);
    }

    @Override
    public void handleDeepLink(Uri uri) {
        // The base class handles the link first; the URI is then kept for campaign attribution of
        // later hits.
        super.handleDeepLink(uri);
        this.deepLinkUri = uri;
    }

    @Override
    public void handleInstallReferrer(Intent intent) {
        // A fresh library receiver is created for each call and handed the referrer intent, which
        // leaves parsing of the install campaign to the library; this class keeps nothing from it.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        Application application = this.mApplication;
        campaignTrackingReceiver.onReceive(application, intent);
    }

    /**
     * Creates a new wrapper on each call; init calls it once. Override it to supply a different
     * GoogleAnalyticsService.
     */
    protected GoogleAnalyticsService getGoogleAnalyticsService() {
        Application application = this.mApplication;
        return new DefaultGoogleAnalyticsService(application);
    }

    public final void setTrackerCurrency(String currencyCode) {
        GoogleAnalyticsTracker googleAnalyticsTracker = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker != null) {
            // "&cu" is the currency code hit parameter; once set on the tracker, it is sent with
            // every following hit.
            googleAnalyticsTracker.set("&cu", currencyCode);
        }
    }

    public final void setCurrentScreenName(String screenName) {
        GoogleAnalyticsTracker googleAnalyticsTracker = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.setScreenName(screenName);
        }
    }

    /**
     * Common sink for all three track methods; hits are dropped while no tracker exists.
     */
    public final void sendEvent(Map<String, String> eventParams) {
        GoogleAnalyticsTracker googleAnalyticsTracker = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.send(eventParams);
        }
    }

    @Override
    public void setAttribute(String key, String name, String value) {
        // Attributes are not forwarded to Google Analytics.
    }

    @Override
    public void setAttribute(String key, String name, boolean value) {
        // Attributes are not forwarded to Google Analytics.
    }

    @Override
    public String getConfigKey() {
        return "google_analytics";
    }

    @Override
    public String getName() {
        return "Tracking (Google Analytics)";
    }

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
