/*
 * Tests the kiosk search view model with the real search API, built through KioskModule's Retrofit
 * providers and pointed at a backend on a free port. The kiosk manager and the connectivity check
 * are JDK dynamic proxies: the kiosk holds one publication with issue-1 and issue-2, and
 * connectivity reads the online field on each call. The view model gets the string "garden" and
 * "issue-2" besides these. One test polls until results arrive and checks their order and links,
 * and the other switches offline first.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import android.app.Application;
import android.os.Looper;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskSearchFragmentViewModelTest {

    private BackendStub backend;
    /**
     * Read by the connectivity proxy on every isConnected call, so a test can change it before
     * calling search.
     */
    private boolean online = true;
    private KioskSearchFragmentViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the backend take any free port, which is read back with backend.port() to
        // build the base URL.
        backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        List<Issue> issues = new ArrayList<>();
        for (String id : Arrays.asList("issue-1", "issue-2")) {
            Issue issue = new Issue();
            issue.setId(id);
            issues.add(issue);
        }
        Publication publication = new Publication();
        publication.setIssues(issues);
        Kiosk kiosk = new Kiosk();
        kiosk.setPublications(Arrays.asList(publication));
        // The proxy answers getKiosk with the prepared kiosk and every other method with null.
        // Returning null from a method with a primitive return type would throw
        // NullPointerException, so the view model may only rely on getKiosk.
        KioskManager kioskManager = (KioskManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{KioskManager.class},
                (proxy, method, args) -> method.getName().equals("getKiosk") ? Observable.just(kiosk) : null);
        // Answers isConnected with the current online value, boxed, and every other method with
        // null.
        ConnectivityService connectivity = (ConnectivityService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ConnectivityService.class}, (proxy, method, args) -> method.getName().equals("isConnected") ? online : null);
        viewModel = new KioskSearchFragmentViewModel(KioskModule.provideSearchApi(KioskModule.provideGsonRetrofit(new OkHttpClient(),
                HttpUrl.get("http://127.0.0.1:" + backend.port() + "/"))), kioskManager, connectivity, "garden", "issue-2");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void searchListsEachFoundIssueWithItsPagesTheCurrentIssueFirst() throws Exception {
        // Search runs asynchronously. The loop polls up to 500 times, sleeping 10 ms and then
        // draining the main looper, which is about 5 seconds plus idle time. It stops as soon as
        // the state is Results, and any other final state makes the cast below throw
        // ClassCastException.
        viewModel.search();
        for (int i = 0; i < 500 && !(viewModel.getSearchState().getValue() instanceof KioskSearchFragmentViewModel.SearchState.Results); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<DisplayableSearchResult> rows = ((KioskSearchFragmentViewModel.SearchState.Results) viewModel.getSearchState().getValue()).getSearchResults();
        // Each issue row is followed by its page rows, and issue-2 comes first even though the
        // kiosk lists issue-1 first. Page row ids are the issue id, an underscore and the page
        // index: issue-1_2 is page index 2 of issue-1, as the next lines check.
        assertEquals(Arrays.asList("issue-2", "issue-2_1", "issue-1", "issue-1_0", "issue-1_2"), ids(rows));
        IssuePageResult page = (IssuePageResult) rows.get(4);
        assertEquals(2, page.getPageIndex());
        // assertSame checks object identity, so the page row must point at the very Issue held by
        // its issue row, not a copy.
        assertSame(((IssueSearchResult) rows.get(2)).getIssue(), page.getIssueSearchResult().getIssue());
    }

    @Test
    public void searchOfflineShowsTheOfflineState() {
        // No polling follows, so the offline state must be set synchronously inside search.
        online = false;
        viewModel.search();
        assertSame(KioskSearchFragmentViewModel.SearchState.Offline.INSTANCE, viewModel.getSearchState().getValue());
    }

    /**
     * Maps rows to their ids in order, so the assertion above compares order as well as content.
     */
    private static List<String> ids(List<DisplayableSearchResult> rows) {
        List<String> ids = new ArrayList<>();
        for (DisplayableSearchResult row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }
}
