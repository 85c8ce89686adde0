/*
 * Tests how PurpleAppMenuManager picks its menu. With no menu file it uses a default menu filtered
 * by AppConfig's feature flags; with a file it parses that file instead. resources builds a
 * FontLoader whose getFontFile returns one fixed file for any name, and whose listener gets
 * onResult(true) as soon as it is set. load then polls the manager's menu stream until it emits.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.app.Application;
import android.graphics.Typeface;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.ImageNavigationItem;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurpleAppMenuManagerTest {

    /** App resources holding only the given file. */
    private static FontLoader resources(final File file) {
        return new FontLoader() {
            private FontListener listener;
            public Typeface loadTypeface(String name) { return null; }
            // onResult(true) is called inside setFontListener itself, during the manager's
            // registration.
            public void setFontListener(FontListener fontListener) { listener = fontListener; listener.onResult(true); }
            public Observable<File> downloadFont(String name) { return Observable.empty(); }
            // Every name maps to the same file, so whatever name the manager asks for, it gets
            // this one.
            public File getFontFile(String name) { return file; }
        };
    }

    /**
     * Polls up to 100 times. Each round sleeps 20 ms, runs queued main-looper work, then waits 50
     * ms for a menu. A timeout becomes an empty stream, so blockingFirst returns null and the loop
     * tries again. Returns null if no menu arrived in those rounds.
     */
    private static AppMenu load(FontLoader fontLoader, AppConfig config) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PurpleAppMenuManager manager = new PurpleAppMenuManager(app, fontLoader, config, new Persister(new AnnotationStrategy()), new ErrorReporter());
        AppMenu menu = null;
        for (int i = 0; i < 100 && menu == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            menu = manager.getAppMenu().timeout(50, TimeUnit.MILLISECONDS).onErrorResumeNext(Flowable.<AppMenu>empty()).blockingFirst(null);
        }
        return menu;
    }

    private static List<String> urls(AppMenu menu) {
        List<String> urls = new ArrayList<>();
        for (AppMenuEntry entry : menu.getEntries()) {
            urls.add(entry.getUrl());
        }
        return urls;
    }

    @Test
    public void defaultMenuIsFilteredByTheFeatureFlags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = new AppConfig(app, new PurpleSettingsManager(app, new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", 0))), null);
        // A relative file named "missing" is not expected to exist, so the manager uses its
        // default menu.
        List<String> urls = urls(load(resources(new File("missing")), config));
        assertEquals("purple://kiosk/open", urls.get(0));
        // The bookmarks and feedback entries appear exactly when their flags are on, whatever the
        // shared preferences hold.
        assertEquals(config.isPresenterBookmarksEnabled(), urls.contains("purple://app/bookmarks/open"));
        assertEquals(config.isFeedbackEmailEnabled(), urls.contains("purple://app/feedback/open"));
    }

    @Test
    public void downloadedMenuWinsOverTheDefault() throws Exception {
        File file = File.createTempFile("app_menu", ".xml");
        // The target URL has surrounding spaces and an inner space. The asserted "a%20b" shows the
        // manager trims it and percent-encodes the space.
        Files.write(file.toPath(), ("<app_menu><header><image url=\"logo.png\" height=\"80\"/></header>"
                + "<navigation type=\"app_menu\"><node targetUrl=\" https://example.com/a b \"><title lang=\"en\">Web</title></node></navigation></app_menu>")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = new AppConfig(app, new PurpleSettingsManager(app, new ResourcePreferenceStore(app.getResources(), app.getSharedPreferences("app_settings", 0))), null);
        AppMenu menu = load(resources(file), config);
        // One navigation node gives exactly one entry, so none of the default entries remain.
        assertEquals(1, menu.getEntries().size());
        assertEquals("https://example.com/a%20b", menu.getEntries().get(0).getUrl());
        assertEquals("Web", menu.getEntries().get(0).getTitle());
        // The header's image element becomes an ImageNavigationItem.
        assertTrue(menu.getNavigationHeader().getItems().get(0) instanceof ImageNavigationItem);
    }
}
