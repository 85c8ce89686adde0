package com.raltalor.purple.android.presenter.storytelling.channels;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.PurpleIssueContentUrlBuilderModule;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.service.KioskService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a channel article is downloaded and opened; a paid one that was not bought is not downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueContentPresenterTest {

    private final List<String> calls = new ArrayList<>();
    private final List<ContentBundle> loaded = new ArrayList<>();
    private BackendStub backend;
    private KioskService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        Application app = RuntimeEnvironment.getApplication();
        AndroidContentManager contentManager = AndroidContentManager.getInstance(app);
        // The manager is one per process: what an earlier test downloaded is removed.
        contentManager.deleteContentPackage("magazine-2019-06").blockingAwait();
        service = new KioskService(contentManager, KioskModule.provideSettingsStore(app.getResources(),
                PreferenceManager.getDefaultSharedPreferences(app)), new PurpleIssueContentUrlBuilderModule().provideIssueContentUrlBuilder(
                fake(KioskPurchasesManager.class, (name, args) -> null), new HttpConfig(app, "app", "1.0", ReleaseMode.RELEASE, "android", null), null, null));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void articleDownloadsAndOpens() throws Exception {
        open("magazine-2019-06", false);
        for (long end = System.currentTimeMillis() + 10000; loaded.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(calls.contains("showProgress"));
        assertEquals(2, loaded.get(0).getIndex().getContents().size());
    }

    @Test
    public void paidArticleNotBoughtShowsPaidErrorWithoutDownload() {
        open("magazine-2019-05", true);
        assertTrue(calls.contains("showPaidArticleError"));
        assertFalse(calls.contains("showProgress"));
    }

    private void open(String id, boolean paid) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setVersion(1);
        issue.setPaid(paid);
        ContentBundle2 bundle = new ContentBundle2();
        bundle.setUrl("http://127.0.0.1:" + backend.port() + "/bundles/" + id + ".zip");
        issue.setContentBundles(Collections.singletonList(bundle));
        Publication publication = new Publication();
        publication.setIssues(Collections.singletonList(issue));
        Kiosk kiosk = new Kiosk();
        kiosk.setPublications(Collections.singletonList(publication));
        IssueContentPresenter presenter = new IssueContentPresenter(id, service, null, fake(KioskManager.class, (name, args) -> null),
                fake(ConnectivityService.class, (name, args) -> name.startsWith("is") ? true : null),
                fake(KioskPurchasesManager.class, (name, args) -> false));
        presenter.attachView(fake(ChannelArticleView.class, (name, args) -> {
            calls.add(name);
            if (name.equals("onContentLoaded")) {
                loaded.add((ContentBundle) args[0]);
            }
            return null;
        }));
        presenter.onKioskUpdated(kiosk);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> answer.apply(method.getName(), args));
    }
}
