/*
 * Tests FirebasePushManager in two ways. First directly, feeding it messages before any listener
 * is registered. Then through the full app start, where the Firebase token must reach both the
 * backend from BackendTestBase and the metadata store. config overrides the Google app id and
 * sender id and forces push on; metadataManager is a proxy that returns null from every method.
 * forgetFirebase clears the Firebase singletons' fields by reflection after each test.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebasePushManagerTest extends BackendTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the same "app_settings" preferences as the settings manager built in config.
     */
    private final ResourcePreferenceStore prefs = new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", Context.MODE_PRIVATE));

    @Test
    public void typeOneMessageFromBeforeStartShowsNotificationThatOpensTheApp() {
        FirebasePushManager manager = new FirebasePushManager(app, config("", ""), null, prefs, metadataManager());
        // Type 2 is received but produces no notification in this test.
        manager.onMessageReceived(FcmPushMessage.create(new RemoteMessage("sender", data("2", "Not shown"))));
        manager.onMessageReceived(FcmPushMessage.create(new RemoteMessage("sender", data("1", "A new issue is out"))));
        // The listener is registered only after both messages have arrived. The single
        // notification asserted below shows the type 1 message was held and delivered on
        // registration.
        manager.registerPushListener(new NotificationPushListener(app));

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("A new issue is out", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent targets SplashActivity, so tapping the notification starts the app
        // from the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** From the app's start, with the shipped Firebase settings, the token is registered with the backend. */
    @Test
    @Config(application = PurpleApplication.class)
    public void appStartRegistersTheTokenWithTheBackend() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MetadataManager metadata = ((PurpleApplication) app).getAppComponent().getKioskContext().getMetadataManager();
        // Waits until metadata holds the token, then checks that the backend received exactly that
        // one token.
        AppStartTest.until(() -> metadata.getMetadata("push_registration_token") != null);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Collections.singletonList(token), backend.getPushTokens());
        assertEquals(token, metadata.getMetadata("push_registration_token"));
    }

    /** The Firebase stand-in keeps its app and token a process: the next test starts without them. */
    @After
    public void forgetFirebase() throws Exception {
        // The token is cleared on the existing INSTANCE, while the FirebaseApp field itself is set
        // to null.
        Field instance = FirebaseInstanceId.class.getDeclaredField("INSTANCE");
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        Field app = FirebaseApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        token.setAccessible(true);
        app.setAccessible(true);
        token.set(instance.get(null), null);
        // The null receiver works because instance is a static field on FirebaseApp.
        app.set(null, null);
    }

    /**
     * Returns an AppConfig whose Google ids are the given strings and whose push flag is true
     * whatever the settings say.
     */
    private AppConfig config(String googleAppId, String senderId) {
        return new AppConfig(app, new PurpleSettingsManager(app, prefs), null) {
            @Override
            public String getGoogleAppId() {
                return googleAppId;
            }

            @Override
            public String getGcmSenderId() {
                return senderId;
            }

            @Override
            public boolean isPushEnabled() {
                return true;
            }
        };
    }

    private MetadataManager metadataManager() {
        // Every call returns null, so the manager can read and write metadata without a backing
        // store. A method returning a primitive would throw when the null is unboxed.
        return (MetadataManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MetadataManager.class}, (proxy, method, args) -> null);
    }

    /**
     * "type" selects the message kind and "msg" carries the notification text, as the first test's
     * assertions show.
     */
    private static Map<String, String> data(String type, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("msg", text);
        return data;
    }
}
