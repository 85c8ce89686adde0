/*
 * Tests AppStatusManager against a local BackendStub serving status.json, either from the default
 * data or from a temporary directory with a rewritten status. manager starts a new backend on a
 * free port and builds the Retrofit API with the app's header interceptor. It also uses the
 * connectivity service and the "status" preference store, which keeps the last answer for offline
 * starts. status derives variants of the default status by replacing the denied app id and the
 * minimum app version. The third test adds ResourceManager, which downloads the resources named by
 * the remote config and serves them by locale.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.HeaderInterceptor;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.metadata.PurpleMetadataManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app status answers of the backend, the remote config, and the resources it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStatusManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Its settings live in "app_settings", which the first test reads back after applying the
     * remote config.
     */
    private final AppConfig config = new AppConfig(app, new PurpleSettingsManager(app, store("app_settings")), new PurpleMetadataManager());

    /**
     * Assigned by each manager call and stopped in stopBackend; the second test stops its earlier
     * backends itself before starting new ones.
     */
    private BackendStub backend;

    private static ResourcePreferenceStore store(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * A null statusJson keeps the default data; otherwise the string is written as status.json in
     * a fresh temp directory. Port 0 lets the stub pick a free port, which backend.port() then
     * returns for the base URL.
     */
    private AppStatusManager manager(String statusJson) throws Exception {
        File data = BackendStub.DEFAULT_DATA;
        if (statusJson != null) {
            data = Files.createTempDirectory("backend").toFile();
            Files.write(new File(data, "status.json").toPath(), statusJson.getBytes(StandardCharsets.UTF_8));
        }
        backend = BackendStub.start(0, data);
        HttpConfig httpConfig = new HttpConfig(app, config.getAppId(), config.getAppVersion(), config.getReleaseMode(), config.getPlatform(), null);
        AppStatusAPI api = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + backend.port() + "/")
                .client(new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor(httpConfig)).build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(AppStatusAPI.class);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The "status" store outlives each manager, which is how a later offline manager can
        // return an earlier answer.
        return new AppStatusManager(app, config, new AndroidConnectivityService(app, connectivityManager), store("status"), api);
    }

    private static String status(String deniedId, String minVersion) throws Exception {
        String json = new String(Files.readAllBytes(new File(BackendStub.DEFAULT_DATA, "status.json").toPath()), StandardCharsets.UTF_8);
        // Each replacement needs the exact text in the default file. If a pattern isn't found,
        // that field stays as it was.
        return json.replace("\"blocked-app\"", "\"" + deniedId + "\"").replace("\"min_app_version\": \"1.0\"", "\"min_app_version\": \"" + minVersion + "\"");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void okAppliesTheRemoteConfigAndIsKeptForOfflineStarts() throws Exception {
        AppStatusResult result = manager(null).observe().blockingFirst();
        assertEquals(AppGuardResponseCode.OK, result.getResponseCode());
        // Applying the config writes its settings into "app_settings", seen here as the "news"
        // category tag, and makes the config ready.
        config.applyRemoteConfig(result.getConfig());
        assertEquals("news", store("app_settings").getString("pref_kiosk_selected_category_tags", null));
        assertTrue(config.isReady());

        // With no active network, the next manager's OK answer and config come from what the first
        // manager stored in "status".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppStatusResult offline = manager(null).observe().blockingFirst();
        assertEquals(AppGuardResponseCode.OK, offline.getResponseCode());
        assertEquals(result.getConfig(), offline.getConfig());
    }

    @Test
    public void deniedAndOutdatedAppsAndOfflineFirstStarts() throws Exception {
        // The denied id is this app's own id, so the answer is FORBIDDEN even though the minimum
        // version stays 1.0.
        assertEquals(AppGuardResponseCode.FORBIDDEN, manager(status(config.getAppId(), "1.0")).observe().blockingFirst().getResponseCode());
        backend.stop();
        // Another app is denied here, but a minimum version of 9.1 gives UPDATE_REQUIRED, and the
        // message carries an https link.
        AppStatusResult update = manager(status("other", "9.1")).observe().blockingFirst();
        assertEquals(AppGuardResponseCode.UPDATE_REQUIRED, update.getResponseCode());
        assertTrue(update.getMessage().startsWith("https://"));
        backend.stop();

        // Clearing the stored status leaves no earlier answer, so an offline first start reports
        // OFFLINE rather than OK.
        app.getSharedPreferences("status", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(AppGuardResponseCode.OFFLINE, manager(null).observe().blockingFirst().getResponseCode());
    }

    @Test
    public void newerRemoteResourcesAreDownloadedAndServedByLocale() throws Exception {
        AppStatusResult result = manager(null).observe().blockingFirst();
        config.applyRemoteConfig(result.getConfig());
        HttpConfig httpConfig = new HttpConfig(app, config.getAppId(), config.getAppVersion(), config.getReleaseMode(), config.getPlatform(), null);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Shares the "status" store with the managers and uses the remote config applied just
        // above.
        ResourceManager resources = new ResourceManager(app, store("status"), config, httpConfig, new AndroidConnectivityService(app, connectivityManager));

        // test() subscribes and so starts the update. The loop then waits up to 100 rounds of 50
        // ms until getFontFile finds imprint.html.
        resources.update(false).test();
        for (int i = 0; i < 100 && resources.getFontFile("imprint.html") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The locale is read when the file is requested, so Germany serves the German imprint. The
        // finally block restores US so later code is unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("<html><body>Impressum</body></html>\n", new String(Files.readAllBytes(resources.getFontFile("imprint.html").toPath()), StandardCharsets.UTF_8));
        } finally {
            Locale.setDefault(Locale.US);
        }
        // Under the US locale, the same name resolves to the English imprint.
        assertEquals("<html><body>Imprint</body></html>\n", new String(Files.readAllBytes(resources.getFontFile("imprint.html").toPath()), StandardCharsets.UTF_8));
    }
}
