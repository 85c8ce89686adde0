/*
 * Tests KioskService downloading issue bundles through the app's real AndroidContentManager, from
 * a backend on a free port. Purchases and login are JDK dynamic proxies that answer a single
 * method each. Two listeners record every IssueState change and the error and URL of each content
 * package change. The first test downloads an issue, checks its files, and feeds the service
 * through the reader's ContentLoaderModule chain until the bundle index loads. The second requests
 * a paid issue and expects a refusal with a ForbiddenException and the login token in the URL.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.PurpleIssueContentUrlBuilderModule;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseIdleState;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderModule;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskServiceTest {

    /**
     * Filled in order by the first listener, so it shows every state an issue passed through, not
     * just the last.
     */
    private final List<IssueState> states = new ArrayList<>();
    /**
     * Gets the error argument of every package state change, including null for changes that carry
     * no error.
     */
    private final List<Object> errors = new ArrayList<>();
    private BackendStub backend;
    private KioskService service;
    /**
     * Overwritten on each package state change, so it holds the URL of the latest change.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        Application app = RuntimeEnvironment.getApplication();
        // Every item is granted by the login of a user whose grants don't name the paid issue: the URL carries that receipt.
        KioskPurchasesManager grants = (KioskPurchasesManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{KioskPurchasesManager.class}, (proxy, method, args) -> method.getName().equals("getGrant") ? PurchaseIdleState.INSTANCE : null);
        // Any other method of either proxy returns null. The token returned here is the one the
        // paid test expects as the receipt in the download URL.
        EntitlementManager login = (EntitlementManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EntitlementManager.class}, (proxy, method, args) -> method.getName().equals("getAccessToken") ? "tok-anna" : null);
        AndroidContentManager contentManager = AndroidContentManager.getInstance(app);
        // The manager is one per process: what an earlier test downloaded is removed.
        contentManager.deleteContentPackage("magazine-2019-06").blockingAwait();
        // The settings store reads the app's default SharedPreferences. The URL builder gets the
        // grants and login proxies, an HttpConfig built for release mode and null for its other
        // argument.
        service = new KioskService(contentManager, KioskModule.provideSettingsStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)),
                new PurpleIssueContentUrlBuilderModule().provideIssueContentUrlBuilder(grants,
                        new HttpConfig(app, "app", "1.0", ReleaseMode.RELEASE, "android", null), null, login));
        service.addListener((contentId, state) -> states.add(state));
        // Only package state changes are overridden, and each one stores its error and the package
        // URL for the paid-issue test.
        service.addListener(new com.raltalor.purple.android.content.ContentManagerListenerAdapter() {
            @Override
            public void onContentPackageStateChanged(com.raltalor.purple.android.content.ContentPackage p,
                    com.raltalor.purple.android.content.ContentPackageState o, com.raltalor.purple.android.content.ContentPackageState n, Object error) {
                errors.add(error);
                url = p.getUrl();
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void issueDownloadsIntoItsDirectoryWhereTheReaderOpensTheBundle() throws Exception {
        Issue issue = issue("magazine-2019-06", false);
        // Expected false because setUp deleted this package from the process-wide content manager.
        assertFalse(service.isDownloaded(issue));
        service.startDownload(issue);
        assertEquals(IssueState.CURRENT, await(issue));
        // The states list shows the issue passed through DOWNLOADING before it became CURRENT.
        assertTrue(states.contains(IssueState.DOWNLOADING));
        assertTrue(service.isDownloaded(issue));
        File dir = service.getContentFile(issue);
        // The bundle is unpacked into the issue's content directory, so its files can be checked
        // by relative path.
        assertTrue(new File(dir, "pages/page2.html").isFile());

        // The reader's loader finds the issue's files by its id and installed version.
        ContentLoaderModule module = new ContentLoaderModule(issue.getId(), issue.getName(), service.getInstalledVersion(issue));
        // The anonymous view collects each loaded bundle here. Callbacks arrive while the main
        // looper is idled below.
        List<ContentBundle> loaded = new ArrayList<>();
        // Chains the providers in order: a loader over the service, a content source over that
        // loader, then the kiosk loader with null for its other two arguments. Attaching the view
        // lets the result come back through onContentLoaded.
        module.provideKioskContentLoader(module.provideContentSource(module.provideContentLoader(service)), null, null).attachView(new KioskView() {
            public void showError() {
            }

            public void showProgress() {
            }

            public void onContentLoaded(ContentBundle bundle) {
                loaded.add(bundle);
            }
        });
        // Polls for up to 5 seconds. If nothing loads, get(0) below throws
        // IndexOutOfBoundsException.
        for (long end = System.currentTimeMillis() + 5000; loaded.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The content alias story resolves to pages/page2.html in the downloaded bundle's index.
        assertEquals("pages/page2.html", loaded.get(0).getIndex().findContentByAlias("story").getTargetUrl());
    }

    @Test
    public void paidIssueWithReceiptNotGrantingItIsRefused() throws Exception {
        Issue issue = issue("magazine-2019-05", true);
        service.startDownload(issue);
        // A refused download must end in DOWNLOAD_FAILED, not leave the issue downloading.
        assertEquals(IssueState.DOWNLOAD_FAILED, await(issue));
        // The URL is passed as the assertion message so a failure shows what was requested. It
        // must carry the entitlement provider type and the login token as the receipt.
        assertTrue(url, url.contains("providerType=entitlement") && url.contains("receipt=tok-anna"));
        // Only the last recorded error is checked. It may be the ForbiddenException itself or wrap
        // one as its cause.
        Object error = errors.get(errors.size() - 1);
        assertTrue(error instanceof ForbiddenException || ((Throwable) error).getCause() instanceof ForbiddenException);
        assertFalse(service.isDownloaded(issue));
    }

    private Issue issue(String id, boolean paid) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setVersion(1);
        issue.setPaid(paid);
        ContentBundle2 bundle = new ContentBundle2();
        bundle.setUrl("http://127.0.0.1:" + backend.port() + "/bundles/" + id + ".zip");
        issue.setContentBundles(Collections.singletonList(bundle));
        return issue;
    }

    /**
     * The do-while sleeps and idles at least once before reading the state. It stops at CURRENT or
     * DOWNLOAD_FAILED, or after 10 seconds, and then returns whatever state was read last.
     */
    private IssueState await(Issue issue) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        IssueState state;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            state = service.getIssueState(issue);
        } while (state != IssueState.CURRENT && state != IssueState.DOWNLOAD_FAILED && System.currentTimeMillis() < end);
        // A last idle runs the listener callbacks posted with the final state, so states, errors
        // and url are complete before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return state;
    }
}
