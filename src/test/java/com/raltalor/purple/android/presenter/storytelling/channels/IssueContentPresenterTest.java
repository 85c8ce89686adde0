/*
 * Robolectric tests that drive an IssueContentPresenter against a local BackendStub serving bundle
 * zips, through a KioskService built on the process-wide AndroidContentManager. Each test calls
 * open(), which builds a one-issue kiosk, attaches a proxy view that records every view call by
 * name, and then hands the kiosk to the presenter. Downloads and retries run on their own, so
 * assertions first call await, which pumps the main looper until a condition holds or 10 seconds
 * pass. The shared ConnectivityManager shadow lets a test drop the active network and bring it
 * back.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.mvp.PresenterLifecycle;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.content.ContentPackageState;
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
import java.util.function.BooleanSupplier;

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

/** A channel article is downloaded and opened; a paid one that was not bought is not downloaded; offline and new-version paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueContentPresenterTest {

    /**
     * Names of the view methods the presenter called, in order and with repeats, so
     * Collections.frequency can count calls such as showProgress.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Bundles passed to onContentLoaded; its becoming non-empty is the sign the tests wait for
     * that an article opened.
     */
    private final List<ContentBundle> loaded = new ArrayList<>();
    private BackendStub backend;
    private KioskService service;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // A new backend is made for each test and stopped in tearDown; open builds bundle URLs on
        // loopback from its port().
        backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        Application app = RuntimeEnvironment.getApplication();
        // Kept in a field so the offline test can clear and restore the active network through its
        // Robolectric shadow.
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        AndroidContentManager contentManager = AndroidContentManager.getInstance(app);
        // The manager is one per process: what an earlier test downloaded is removed.
        contentManager.deleteContentPackage("magazine-2019-06").blockingAwait();
        // The purchases fake here answers null to every call, and the last two arguments of the
        // URL builder are null.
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
        // A free issue at version 1, which is also the version the offline test later expects to
        // find stored.
        open("magazine-2019-06", 1, false);
        await(() -> !loaded.isEmpty());
        assertTrue(calls.contains("showProgress"));
        // The served bundle's index holds two contents; the offline test checks the same count for
        // the stored copy.
        assertEquals(2, loaded.get(0).getIndex().getContents().size());
    }

    /** A download that the content manager cancels is started again, and the article opens. */
    @Test
    public void cancelledDownloadResumesAndOpens() throws Exception {
        // The same per-process instance that setUp cleaned.
        AndroidContentManager contentManager = AndroidContentManager.getInstance(RuntimeEnvironment.getApplication());
        open("magazine-2019-06", 1, false);
        // Spins for up to 10 seconds while the package state is still UNAVAILABLE, so the cancel
        // below is issued only after the state has changed.
        for (long end = System.currentTimeMillis() + 10000; contentManager.getContentPackageState("magazine-2019-06", 1)
                == ContentPackageState.UNAVAILABLE && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        contentManager.cancelDownload("magazine-2019-06", 1);
        await(() -> !loaded.isEmpty());
        // Exactly two showProgress calls are expected: one for the first attempt and one for the
        // restarted download.
        assertEquals(2, Collections.frequency(calls, "showProgress"));
        assertFalse(loaded.isEmpty());
    }

    @Test
    public void paidArticleNotBoughtShowsPaidErrorWithoutDownload() {
        // The issue is paid, and the purchases fake built in open answers false, so the issue
        // counts as not bought.
        open("magazine-2019-05", 1, true);
        // No await here: the error and the absence of progress must already be recorded when open
        // returns.
        assertTrue(calls.contains("showPaidArticleError"));
        assertFalse(calls.contains("showProgress"));
    }

    /** Offline, an article not on the device fails and downloads once the network is back; a newer version over mobile data asks first, and the stored one still opens. */
    @Test
    public void offlineArticleDownloadsOnReconnectAndANewVersionAsksBeforeUpdating() throws Exception {
        // The default active network is saved so it can be put back after going offline; the
        // second half treats it as mobile data.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("magazine-2019-06", 1, false);
        await(() -> calls.contains("showError"));
        assertFalse(calls.contains("showProgress"));
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // The connectivity-change broadcast is sent after the shadow's network is restored, so
        // listeners that react to it find a connected network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !loaded.isEmpty());
        assertTrue(calls.contains("showProgress"));

        // Cleared so the assertions below see only what the second presenter does.
        calls.clear();
        loaded.clear();
        // Version 2 is newer than the version 1 stored by the first half, so the presenter is
        // expected to ask first through showOutdatedIssue and not start a download.
        IssueContentPresenter presenter = open("magazine-2019-06", 2, false);
        assertTrue(calls.contains("showOutdatedIssue"));
        assertFalse(calls.contains("showProgress"));
        presenter.downloadIssue(); // the dialog's "view old version" answer
        await(() -> !loaded.isEmpty());
        // The presenter still reports version 1, which shows the stored copy opened rather than
        // the new version.
        assertEquals(1, presenter.getIssueVersion());
        assertEquals(2, loaded.get(0).getIndex().getContents().size());
    }

    /**
     * Checks the condition before each round, idles the main looper so posted callbacks run, then
     * sleeps 20 ms; after 10 seconds it returns without failing, and the caller's assertion
     * reports the miss.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a kiosk with one publication, one issue and one content bundle at the backend's
     * /bundles/<id>.zip, and returns the presenter after the kiosk update so a test can keep
     * driving it.
     */
    private IssueContentPresenter open(String id, int version, boolean paid) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setVersion(version);
        issue.setPaid(paid);
        ContentBundle2 bundle = new ContentBundle2();
        bundle.setUrl("http://127.0.0.1:" + backend.port() + "/bundles/" + id + ".zip");
        issue.setContentBundles(Collections.singletonList(bundle));
        Publication publication = new Publication();
        publication.setIssues(Collections.singletonList(issue));
        Kiosk kiosk = new Kiosk();
        kiosk.setPublications(Collections.singletonList(publication));
        // The KioskManager fake answers null to every call and the purchases fake answers false,
        // which is what marks a paid issue as not bought.
        IssueContentPresenter presenter = new IssueContentPresenter(id, service, null, fake(KioskManager.class, (name, args) -> null),
                new AndroidConnectivityService(RuntimeEnvironment.getApplication(), connectivity), fake(KioskPurchasesManager.class, (name, args) -> false));
        // The lifecycle state is restored before the view is attached and before the kiosk
        // arrives.
        presenter.restoreState(new PresenterLifecycle());
        // Every view call is recorded by name, and onContentLoaded's first argument is also kept
        // as the loaded bundle; each method answers null.
        presenter.attachView(fake(ChannelArticleView.class, (name, args) -> {
            calls.add(name);
            if (name.equals("onContentLoaded")) {
                loaded.add((ContentBundle) args[0]);
            }
            return null;
        }));
        // Everything the tests check happens from here: finding the issue by id, then the error,
        // question or download path.
        presenter.onKioskUpdated(kiosk);
        return presenter;
    }

    /**
     * Returns a dynamic proxy for an interface that passes each method's name and arguments to
     * answer and returns its result; args is null for methods with no parameters, and a null
     * answer for a method with a primitive return type throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> answer.apply(method.getName(), args));
    }
}
