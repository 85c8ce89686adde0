/*
 * Tests PurpleTrackingManager both in isolation and through the full app. The first test feeds a
 * hand-written tracking.json to the manager through a proxy FontLoader. RecordingService then logs
 * which events, flags and referrers reach a service until the tracking preference turns false. The
 * other tests start PurpleApplication against a backend started once for the class, whose
 * tracking.json configures Google Analytics and Pinpoint. They read what those libraries got from
 * the static lists SENT, RECEIVED and SUBMITTED, which are cleared around every test. The last two
 * tests check crash reporting at app start, with the Hockey settings forced on by the
 * HockeyConfigured shadow.
 */
package com.raltalor.purple.android.app.purple.tracking;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.Tracker;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.KioskScreensTest;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.tracking.event.appmenu.MenuOpenedEvent;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import de.psdev.licensesdialog.model.Notice;

import net.hockeyapp.android.metrics.MetricsManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurpleTrackingManagerTest extends BackendTestBase {

    @Test
    public void dispatchesConfiguredEventsUntilTrackingIsTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "tracking.json");
        // The top-level key "test" matches RecordingService's config key, so only these two names
        // are configured for it. "{SOURCE}" is filled from the event parameter of that name.
        Files.write(config.toPath(), ("{\"test\": {\"APP_MENU_OPENED\": {\"label\": \"menu {SOURCE}\"},"
                + " \"HAS_BOOKMARKS\": {\"name\": \"has_bookmarks\"}}}").getBytes(StandardCharsets.UTF_8));
        PurpleSettingsManager settings = new PurpleSettingsManager(app,
                new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)));
        // Returns the file above when the first argument is "tracking.json", and null otherwise.
        FontLoader resources = (FontLoader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FontLoader.class},
                (proxy, method, args) -> "tracking.json".equals(args[0]) ? config : null);
        // The shipped services (Pinpoint in Kotlin) take no nulls.
        PurpleTrackingManager manager = new PurpleTrackingManager(app, resources, settings, none(AppConfigProvider.class), none(ActionUrlManager.class), none(PushManager.class), null);
        // Gets the manager so BaseTrackingService can reach it. Adding it to the manager triggers
        // init, the first recorded call.
        RecordingService service = new RecordingService(app, manager);
        manager.addTrackingService(service);
        List<String> calls = service.calls;

        MenuOpenedEvent menuOpened = new MenuOpenedEvent();
        menuOpened.putParameter("SOURCE", "toolbar");
        manager.track(menuOpened);
        // UNCONFIGURED has no entry under "test", so nothing is recorded for it.
        manager.track(new TrackActionEvent("UNCONFIGURED"));
        // The flag is reported under the config's name, has_bookmarks, and not under its key.
        manager.setFlag("HAS_BOOKMARKS", true);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop");
        manager.handleInstallReferrer(referrer);
        assertEquals("[init, action menu toolbar, attribute has_bookmarks=true, referrer utm_source=shop]", calls.toString());

        // Turning the preference off is reported once, as "tracking false". The event, flag and
        // referrer that follow add nothing.
        settings.putStringById(AppResources.string.pref_tracking_enabled, "false");
        manager.track(menuOpened);
        manager.setFlag("HAS_BOOKMARKS", false);
        manager.handleInstallReferrer(referrer);
        assertEquals("[init, action menu toolbar, attribute has_bookmarks=true, referrer utm_source=shop, tracking false]", calls.toString());
    }

    /** The backend's app resources bring the tracking config of the shipped services. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Works on a copy of the default data, so writing tracking.json leaves the shared data
        // unchanged.
        File data = Files.createTempDirectory("tracking").toFile();
        FileUtils.copyDirectory(BackendStub.DEFAULT_DATA, data);
        Files.write(new File(data, "resources/default/tracking.json").toPath(), ("{\"google_analytics\": {\"APP_MENU_OPENED\": {\"category\": \"App\", \"action\": \"Menu opened\"}},"
                + " \"pinpoint\": {\"APP_MENU_OPENED\": {\"name\": \"menu_opened\"}}}").getBytes(StandardCharsets.UTF_8));
        // Assigns the backend inherited from BackendTestBase, on port 8080, once for the whole
        // class.
        backend = BackendStub.start(8080, data);
    }

    /** From the app's start, Google Analytics and Pinpoint get the menu's opening and the install referrer until the settings turn tracking off. */
    @Test
    @Config(application = PurpleApplication.class)
    public void shippedServicesGetEventsAndReferrerUntilOptOut() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The kiosk is built from the intent the splash started.
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, AppStartTest.nextStarted()).setup().get();
        kiosk.findViewById(AppResources.id.left_side_panel_button).performClick();
        // slide drives the drawer fully open, which the assertions below read as the menu-opened
        // event.
        KioskScreensTest.slide(kiosk.findViewById(AppResources.id.drawer), true);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop");
        kiosk.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        // "&ea" is the event action of the hit sent to Google Analytics, taken from the config's
        // action "Menu opened".
        assertEquals("Menu opened", Tracker.SENT.get(0).get("&ea"));
        assertEquals(Collections.singletonList("utm_source=shop"), CampaignTrackingReceiver.RECEIVED);

        // The opt-out ends Pinpoint's session, which submits its events; nothing reaches the services after it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(AppResources.id.container_settings)).findPreference("settings_tracking").performClick();
        // The submission doesn't happen within the click, so this waits until SUBMITTED has
        // entries.
        AppStartTest.until(() -> !AnalyticsClient.SUBMITTED.isEmpty());
        // menu_opened is the Pinpoint name from the backend's config; _session.stop follows from
        // the session ending.
        assertEquals(Arrays.asList("menu_opened", "_session.stop"), AnalyticsClient.SUBMITTED.stream().map(AnalyticsEvent::getEventType).collect(Collectors.toList()));
        // A second referrer after the opt-out leaves RECEIVED at its single entry.
        kiosk.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CampaignTrackingReceiver.RECEIVED.size());
    }

    /** An implementation of TYPE whose methods do nothing. */
    @SuppressWarnings("unchecked")
    private static <T> T none(Class<T> type) {
        // Every method returns null, so a method returning a primitive would throw when the null
        // is unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> null);
    }

    /** Pinpoint submits on its own thread when an earlier test turns tracking off, so this runs before each test too. */
    @Before
    @After
    public void forgetWhatTheServicesGot() {
        Tracker.SENT.clear();
        CampaignTrackingReceiver.RECEIVED.clear();
        AnalyticsClient.SUBMITTED.clear();
    }

    /** Crash reporting (Hockey, configured here) starts with the app while tracking is on ... */
    @Test
    @Config(application = PurpleApplication.class, shadows = HockeyConfigured.class)
    public void crashReportingStartsWhileTrackingIsOn() {
        // The shadow turns Hockey on and gives it a key, so only the tracking preference decides
        // whether session tracking starts.
        assertTrue(MetricsManager.sessionTrackingEnabled());
    }

    /** ... and not once the user has turned tracking off. */
    @Test
    @Config(application = TrackingOffApplication.class, shadows = HockeyConfigured.class)
    public void crashReportingStaysOffWhenTrackingIsOff() {
        // TrackingOffApplication stores the opt-out before the app's own onCreate runs.
        assertFalse(MetricsManager.sessionTrackingEnabled());
    }

    @After
    public void forgetHockey() throws Exception {
        // MetricsManager keeps a static instance. Clearing it lets the next test's app start set
        // it up again.
        Field instance = MetricsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes tracking off with commit, so it is stored synchronously before super.onCreate reads
     * the settings.
     */
    public static class TrackingOffApplication extends PurpleApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("app_settings", MODE_PRIVATE).edit().putString(getString(AppResources.string.pref_tracking_enabled), "false").commit();
            super.onCreate();
        }
    }

    /**
     * The Hockey flag reads true and the Hockey key reads a fixed value. Every other id goes to
     * the real implementation through ResourcesReflector.
     */
    @Implements(Resources.class)
    public static class HockeyConfigured extends ShadowResources {
        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // The || short-circuits, so the real lookup runs only for ids other than the Hockey
            // flag.
            return id == AppResources.bool.reporting_hockey_enabled || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @Implementation
        protected String getString(int id) {
            return id == AppResources.string.reporting_hockey_api_key ? "0123456789abcdef0123456789abcdef" : reflector(ResourcesReflector.class, resources).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);

        @Direct
        String getString(int id);
    }

    /** Records what reaches it, labels filled from the event's parameters. */
    public static class RecordingService extends BaseTrackingService {

        /**
         * Public so the test can read it; each entry is one call, in the order the calls arrived.
         */
        public final List<String> calls = new ArrayList<>();

        public RecordingService(Application application, TrackingManager manager) {
            // Only the application and the manager are passed; the other constructor arguments are
            // null.
            super(application, null, null, null, manager, null);
        }

        @Override
        public void init() {
            calls.add("init");
        }

        @Override
        public String getName() {
            return "test";
        }

        @Override
        public String getVersionInfo() {
            return "1";
        }

        @Override
        public Collection<Notice> getOpenSourceNotices() {
            return new ArrayList<>();
        }

        @Override
        public String getConfigKey() {
            // Selects the section of tracking.json with the same top-level key.
            return "test";
        }

        @Override
        public void onTrackingPreferenceChanged(boolean trackingEnabled) {
            calls.add("tracking " + trackingEnabled);
        }

        @Override
        public void trackAction(TrackActionEvent event, EventConfig config) {
            // The label comes from the event's config entry and its placeholders from the event's
            // parameters, giving "menu toolbar" in the first test.
            calls.add("action " + replacePlaceholders((String) config.getParameters().get("label"), event.getParameters()));
        }

        @Override
        public void trackView(TrackViewEvent event, EventConfig config) {
            calls.add("view " + replacePlaceholders((String) config.getParameters().get("label"), event.getParameters()));
        }

        @Override
        public void trackPurchase(TrackPurchaseEvent event, EventConfig config) {
            calls.add("purchase");
        }

        @Override
        public void setAttribute(String key, String name, String value) {
            calls.add("attribute " + name + "=" + value);
        }

        @Override
        public void setAttribute(String key, String name, boolean value) {
            calls.add("attribute " + name + "=" + value);
        }

        @Override
        public void handleInstallReferrer(Intent intent) {
            // Records the "referrer" extra as received, for example "utm_source=shop".
            calls.add("referrer " + intent.getStringExtra("referrer"));
        }
    }
}
