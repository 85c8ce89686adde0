package com.raltalor.purple.android.app.purple.tracking;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.tracking.event.appmenu.MenuOpenedEvent;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import de.psdev.licensesdialog.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurpleTrackingManagerTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void dispatchesConfiguredEventsUntilTrackingIsTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "tracking.json");
        Files.write(config.toPath(), ("{\"test\": {\"APP_MENU_OPENED\": {\"label\": \"menu {SOURCE}\"},"
                + " \"HAS_BOOKMARKS\": {\"name\": \"has_bookmarks\"}}}").getBytes(StandardCharsets.UTF_8));
        PurpleSettingsManager settings = new PurpleSettingsManager(app,
                new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)));
        FontLoader resources = (FontLoader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FontLoader.class},
                (proxy, method, args) -> "tracking.json".equals(args[0]) ? config : null);
        PurpleTrackingManager manager = new PurpleTrackingManager(app, resources, settings, null, null, null, null);
        manager.addTrackingService(new RecordingService(app, manager));

        MenuOpenedEvent menuOpened = new MenuOpenedEvent();
        menuOpened.putParameter("SOURCE", "toolbar");
        manager.track(menuOpened);
        manager.track(new TrackActionEvent("UNCONFIGURED"));
        manager.setFlag("HAS_BOOKMARKS", true);
        assertEquals("[init, action menu toolbar, attribute has_bookmarks=true]", calls.toString());

        settings.putStringById(AppResources.string.pref_tracking_enabled, "false");
        manager.track(menuOpened);
        manager.setFlag("HAS_BOOKMARKS", false);
        assertEquals("[init, action menu toolbar, attribute has_bookmarks=true, tracking false]", calls.toString());
    }

    private class RecordingService extends BaseTrackingService {

        RecordingService(Application application, PurpleTrackingManager manager) {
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
            return "test";
        }

        @Override
        public void onTrackingPreferenceChanged(boolean trackingEnabled) {
            calls.add("tracking " + trackingEnabled);
        }

        @Override
        public void trackAction(TrackActionEvent event, EventConfig config) {
            calls.add("action " + replacePlaceholders((String) config.getParameters().get("label"), event.getParameters()));
        }

        @Override
        public void trackView(TrackViewEvent event, EventConfig config) {
            calls.add("view");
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
    }
}
