package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebasePushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final ResourcePreferenceStore prefs = new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", Context.MODE_PRIVATE));

    private final List<MetadataManager.MetadataProvider> providers = new ArrayList<>();

    @Test
    public void typeOneMessageFromBeforeStartShowsNotificationThatOpensTheApp() {
        FirebasePushManager manager = new FirebasePushManager(app, config("", ""), null, prefs, metadataManager());
        manager.onMessageReceived(FcmPushMessage.create(new RemoteMessage("sender", data("2", "Not shown"))));
        manager.onMessageReceived(FcmPushMessage.create(new RemoteMessage("sender", data("1", "A new issue is out"))));
        manager.registerPushListener(new NotificationPushListener(app));

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("A new issue is out", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registersTheTokenWithTheBackend() throws Exception {
        BackendStub backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);
        try {
            PushRegistrationAPI api = new Retrofit.Builder().baseUrl(app.getString(AppResources.string.base_url))
                    .build().create(PushRegistrationAPI.class);
            new FirebasePushManager(app, config("1:123:android:abc", "123"), api, prefs, metadataManager());
            for (int i = 0; i < 100 && prefs.getString("registration_id", null) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(Collections.singletonList(token), backend.getPushTokens());
            assertEquals(token, providers.get(0).getMetadataValue("push_registration_token"));
        } finally {
            backend.stop();
        }
    }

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
        return (MetadataManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MetadataManager.class}, (proxy, method, args) -> {
            if (method.getName().equals("addProvider")) {
                providers.add((MetadataManager.MetadataProvider) args[0]);
            }
            return null;
        });
    }

    private static Map<String, String> data(String type, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("msg", text);
        return data;
    }
}
