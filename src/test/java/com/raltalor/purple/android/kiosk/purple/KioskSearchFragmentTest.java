/*
 * Checks that tapping a search hit for a page of an issue opens that issue at the page. It also
 * checks that the same hit shows a purchase dialog instead once the issue is paid and the
 * purchases stub answers false. The App test application implements ContentOpener and records what
 * openContent receives. Search results come from BackendStub through a Gson Retrofit search API.
 * The kiosk holds the one issue through an overridden getKiosk. The test polls the RecyclerView,
 * laying it out by hand, until the "Gardens" row appears.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Function;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskSearchFragmentTest.App.class)
public class KioskSearchFragmentTest {

    public static class App extends Application implements ContentOpener {
        KioskContext kioskContext;
        /**
         * Holds contentId, pageId, anchorName and extras from the last openContent call; null
         * until the first call or after a reset.
         */
        Object[] opened;

        @Override
        public KioskContext getKioskContext() {
            return kioskContext;
        }

        @Override
        public void openContent(Activity activity, String contentId, Integer pageId, String anchorName, Bundle extras, TransitionType transitionType) {
            opened = new Object[]{contentId, pageId, anchorName, extras};
        }
    }

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat views need an AppCompat theme, so it is set before super.onCreate inflates
            // anything.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Function<String, Object> answer) {
        // Each call answers answer(methodName) whatever its arguments, so the answer must suit the
        // return type of every method the code under test calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> answer.apply(method.getName()));
    }

    @Test
    public void tappedPageOfCurrentIssueOpensItAtThatPageOrAsksToBuyIt() throws Exception {
        // Port 0 picks a free port, which port() reports for the base URL below.
        BackendStub backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        Issue issue = new Issue();
        issue.setId("issue-1");
        // The assertion expects this version in openContent's pageId position and this alias in
        // its anchorName position.
        issue.setVersion(3);
        issue.setAlias("spring");
        Publication publication = new Publication();
        publication.setIssues(Arrays.asList(issue));
        issue.setPublication(publication);
        Kiosk kiosk = new Kiosk();
        kiosk.setPublications(Arrays.asList(publication));
        PurpleKioskContext kc = new PurpleKioskContext(app);
        app.kioskContext = kc;
        kc.setConnectivityServiceProvider(() -> stub(com.raltalor.purple.android.commons.connectivity.ConnectivityService.class, m -> true));
        kc.setAppMenuManagerProvider(() -> stub(com.raltalor.purple.android.app.menu.AppMenuManager.class, m -> null));
        kc.setKioskListenerProvider(() -> stub(com.raltalor.purple.android.kiosk.KioskListener.class, m -> null));
        // Every KioskSettings call answers CURRENT.
        kc.kioskSettings = stub(com.raltalor.purple.android.kiosk.KioskSettings.class, m -> IssueState.CURRENT);
        // Every purchases call answers false.
        kc.stateHolder = stub(com.raltalor.purple.android.kiosk.KioskPurchasesManager.class, m -> false);
        kc.kioskConfiguration = new KioskConfig(app, stub(com.raltalor.purple.android.app.config.AppConfigProvider.class, m -> null));
        kc.searchApi = KioskModule.provideSearchApi(KioskModule.provideGsonRetrofit(new OkHttpClient(), HttpUrl.get("http://127.0.0.1:" + backend.port() + "/")));
        // Only getKiosk is overridden, returning the fixed one-issue kiosk; the constructor's null
        // collaborators are ones this flow does not reach.
        kc.kioskRegistry = new KioskManagerImpl(app, kc, kc.getMenuManager(), kc.kioskSettings, null, null, null, null, null,
                new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)), null, null,
                stub(com.raltalor.purple.android.app.ActionUrlManager.class, m -> null), null, null, null, null, null) {
            @Override
            public Observable<Kiosk> getKiosk() {
                return Observable.just(kiosk);
            }
        };
        // The finally block stops the backend even when an assertion fails.
        try {
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            KioskSearchFragment search = KioskSearchFragment.Companion.newInstance("garden");
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
            RecyclerView recycler = host.findViewById(R.id.recycler_search_results);
            android.view.View gardens = null;
            // Up to 500 rounds of about 10 ms each. Every round drains the looper, measures the
            // list and lays it out at 1000 by 5000 so result rows become children, then looks for
            // the "Gardens" title. If it never appears, gardens stays null and the click below
            // throws.
            for (int i = 0; i < 500 && gardens == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                recycler.measure(0, 0);
                recycler.layout(0, 0, 1000, 5000);
                for (int c = 0; c < recycler.getChildCount(); c++) {
                    TextView title = recycler.getChildAt(c).findViewById(R.id.txt_page_title);
                    if (title != null && "Gardens".equals(title.getText().toString())) gardens = recycler.getChildAt(c);
                }
            }
            gardens.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first three recorded arguments are the issue id, its version and its alias.
            assertEquals(Arrays.asList("issue-1", 3, "spring"), Arrays.asList(app.opened).subList(0, 3));
            assertEquals(2, ((Bundle) app.opened[3]).getInt("EXTRA_INITIAL_PAGE"));

            // Unpurchased and paid, the same result asks to buy instead of opening.
            issue.setPaid(true);
            issue.setProductId("spring.issue");
            // Reset so the assertNull shows that the second tap opened nothing.
            app.opened = null;
            gardens.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(app.opened);
            // The dialog is looked up in the search fragment's child fragment manager.
            PaidIssueDialogFragment paid = (PaidIssueDialogFragment) search.getChildFragmentManager().findFragmentByTag(PaidIssueDialogFragment.TAG);
            assertEquals("Buy", ((AlertDialog) paid.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            backend.stop();
        }
    }
}
