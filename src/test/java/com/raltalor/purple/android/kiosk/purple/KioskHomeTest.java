package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Predicate;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static com.raltalor.purple.android.presenter.storytelling.ReaderTest.find;
import static com.raltalor.purple.android.presenter.storytelling.ReaderTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline notice, sync-failure retry and app-start login, pull to refresh, delete and the single-issue app, from the launcher with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KioskGridTest.ChangedSelectionSpinner.class)
public class KioskHomeTest extends BackendTestBase {

    /** The app with some of its string and bool resources set otherwise. */
    public abstract static class ChangedResourcesApplication extends PurpleApplication {
        /**
         * Built on the first request and reused, so every later getResources call returns the same
         * wrapper.
         */
        private Resources resources;

        /** The value the resource gets instead of its own, or null. */
        protected abstract Object changed(int id);

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper uses the same assets, metrics and configuration as the base
                // resources, so only getString and getBoolean can differ.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // changed is called twice. If it returns something other than a String,
                        // including null, the real resource is used.
                        return changed(id) instanceof String ? (String) changed(id) : super.getString(id);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        return changed(id) instanceof Boolean ? (Boolean) changed(id) : super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /** The app with its app_type resource set to single_issue. */
    public static class SingleIssueApplication extends ChangedResourcesApplication {
        @Override
        protected Object changed(int id) {
            // Only app_type is overridden. Every other string and bool keeps its value.
            return id == R.string.app_type ? "single_issue" : null;
        }
    }

    /** The app that asks for the entitlement login at its start. */
    public static class AppStartLoginApplication extends ChangedResourcesApplication {
        @Override
        protected Object changed(int id) {
            // Enables entitlement, the app-start login and its forced variant together. Every
            // other resource keeps its value.
            return id == R.bool.kiosk_entitlement_enabled || id == R.bool.kiosk_entitlement_app_start_login_enabled
                    || id == R.bool.kiosk_entitlement_app_start_forced_login_enabled ? Boolean.TRUE : null;
        }
    }

    /**
     * The served kiosk.xml, rewritten by some tests.
     */
    private static Path kioskXml;
    /**
     * The kiosk.xml bytes as first copied, written back after each test.
     */
    private static byte[] kiosk;

    @BeforeClass
    public static void startBackend() throws Exception {
        Path data = KioskGridTest.copiedData(kiosk -> kiosk);
        kioskXml = data.resolve("kiosk.xml");
        kiosk = Files.readAllBytes(kioskXml);
        backend = BackendStub.start(8080, data.toFile());
    }

    /** Each test starts from the same kiosk. */
    @After
    public void restoreKiosk() throws Exception {
        // Writes back the kiosk.xml taken before the class, undoing the edits made by the refresh
        // test.
        Files.write(kioskXml, kiosk);
    }

    /** Runs the app until the view meets the condition. */
    private static <T extends View> T until(T view, Predicate<T> condition) throws InterruptedException {
        // Returns the same view, so a caller can wait and then read from it in one expression.
        AppStartTest.until(() -> condition.test(view));
        return view;
    }

    /** The kiosk activity the launcher starts; the splash is gone, as after its finish. */
    private static ActivityController<PurpleKioskActivity> launch() throws InterruptedException {
        // setup runs the splash up to resumed. The intent it started is taken before the splash is
        // destroyed.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent kiosk = nextStarted();
        splash.pause().stop().destroy();
        return Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup();
    }

    /** The issue grid the kiosk home opens. */
    private static PublicationIssuesFragment openGrid(ActivityController<PurpleKioskActivity> kiosk) throws InterruptedException {
        // Delivers the home's next started intent as a new intent, then waits until a
        // PublicationIssuesFragment exists below the container's fragment.
        Fragment home = kiosk.newIntent(nextStarted()).pause().resume().get().getSupportFragmentManager().findFragmentById(R.id.container);
        until(home.getView(), v -> find(home, PublicationIssuesFragment.class) != null);
        return find(home, PublicationIssuesFragment.class);
    }

    @Test
    public void offlineNoticeShowsWhileOffline() throws Exception {
        View root = launch().get().getWindow().getDecorView();
        // Waits for layout before reading the texts, so a missing notice does not just mean a
        // missing layout.
        assertFalse(texts(until(root, View::isLaidOut)).contains("Offline"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline. The broadcast tells the registered
        // receivers to check again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(texts(until(root, v -> texts(v).contains("Offline"))).contains("Offline"));
    }

    @Test
    public void pullToRefreshAndReturningWhenStaleResyncTheKiosk() throws Exception {
        ActivityController<PurpleKioskActivity> kiosk = launch();
        PublicationIssuesFragment grid = openGrid(kiosk);
        View root = kiosk.get().getWindow().getDecorView();
        assertTrue(texts(until(root, v -> texts(v).contains("June 2019"))).contains("June 2019"));
        // Renames the June issue in the served kiosk. The trailing quote limits the match to the
        // end of an attribute value.
        Files.write(kioskXml, new String(Files.readAllBytes(kioskXml), StandardCharsets.UTF_8)
                .replace("June 2019\"", "June 2019 special\"").getBytes(StandardCharsets.UTF_8));

        // At the grid's top, above its empty promo header, the pull is allowed; it calls the listener.
        assertTrue(((SwipeRefreshLayout) grid.getView().findViewById(R.id.swipeRefreshLayout)).isEnabled());
        // Calls the refresh listener directly, standing in for the pull whose enabled state was
        // checked just above.
        grid.onRefresh();
        assertTrue(texts(until(root, v -> texts(v).contains("June 2019 special"))).contains("June 2019 special"));

        // Back in the app once the kiosk is stale, it resyncs.
        Files.write(kioskXml, new String(Files.readAllBytes(kioskXml), StandardCharsets.UTF_8)
                .replace("June 2019 special\"", "June 2019 again\"").getBytes(StandardCharsets.UTF_8));
        // Backdates the last sync by 31 minutes. The test relies on that counting as stale.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis()).commit();
        // Backgrounds and reopens the activity. The kiosk is expected to resync on return.
        kiosk.pause().stop().restart().start().resume();
        assertTrue(texts(until(root, v -> texts(v).contains("June 2019 again"))).contains("June 2019 again"));
    }

    @Test
    public void failedSyncWithoutKioskAsksToRetry() throws Exception {
        Path off = kioskXml.resolveSibling("kiosk.off");
        Files.move(kioskXml, off);
        ActivityController<PurpleKioskActivity> kiosk = launch();
        View root = kiosk.get().getWindow().getDecorView();
        // The failure dialog is looked up among the home fragment's child fragments.
        FragmentManager home = kiosk.get().getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        try {
            openGrid(kiosk).onRefresh();
            until(root, v -> home.findFragmentByTag(LoadFailedDialogFragment.TAG) != null);
        } finally {
            Files.move(off, kioskXml);
        }
        LoadFailedDialogFragment dialog = (LoadFailedDialogFragment) home.findFragmentByTag(LoadFailedDialogFragment.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button retries, now with kiosk.xml back in place, so the grid fills.
        assertTrue(texts(until(root, v -> texts(v).contains("June 2019"))).contains("June 2019"));
    }

    /**
     * Finds a card by its bound issue's id rather than its title. Cards not yet bound have a null
     * issue and are skipped.
     */
    private static KioskIssueInfoView card(View view, String issueId) {
        if (view instanceof KioskIssueInfoView && ((KioskIssueInfoView) view).issue != null && issueId.equals(((KioskIssueInfoView) view).issue.getId())) {
            return (KioskIssueInfoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KioskIssueInfoView card = card(((ViewGroup) view).getChildAt(i), issueId);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void downloadedIssueOpensAndIsDeletedAfterAsking() throws Exception {
        ActivityController<PurpleKioskActivity> kiosk = launch();
        PublicationIssuesFragment grid = openGrid(kiosk);
        // Waits until the June issue's card exists, then searches the view tree again to get it.
        KioskIssueInfoView card = card(until(kiosk.get().getWindow().getDecorView(), v -> card(v, "magazine-2019-06") != null), "magazine-2019-06");
        Button button = card.findViewById(R.id.btn_issue_control);
        button.performClick();
        // The first tap downloads. The button turns to Read once the issue is installed.
        assertEquals("Read", until(button, b -> b.getText().toString().equals("Read")).getText().toString());
        button.performClick();
        // The second tap starts the reader activity with the issue's content id.
        Intent reader = nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("magazine-2019-06", reader.getStringExtra("EXTRA_CONTENT_ID"));

        card.findViewById(R.id.btn_delete_issue).performClick();
        // Idling runs the delete dialog's fragment transaction before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DeleteIssueDialogFragment dialog = (DeleteIssueDialogFragment) grid.getChildFragmentManager().findFragmentByTag(DeleteIssueDialogFragment.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the card offers Download again.
        assertEquals("Download", until(button, b -> b.getText().toString().equals("Download")).getText().toString());
    }

    @Test
    @Config(application = SingleIssueApplication.class)
    public void singleIssueAppDownloadsAndOpensItsIssue() throws Exception {
        PurpleKioskActivity kiosk = launch().get();
        View root = kiosk.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The issue's control button is looked up directly in the view of the kiosk's container
        // fragment.
        Button download = until((Button) root.findViewById(R.id.btn_issue_control), View::isShown);
        assertTrue(download.isShown());
        assertEquals("Download", download.getText().toString());
        download.performClick();
        // Robolectric's network is mobile, so the download waits for the user's confirmation.
        until(root.findViewById(R.id.btn_confirm_download), View::isShown).performClick();

        Intent reader = nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("magazine-2019-06", reader.getStringExtra("EXTRA_CONTENT_ID"));
        // Opening the reader also finishes the kiosk activity in the single-issue app.
        assertTrue(kiosk.isFinishing());
    }

    /** The login the app asks for at its start gives way to the home once done. */
    @Test
    @Config(application = AppStartLoginApplication.class)
    public void appStartLoginOpensTheHome() throws Exception {
        ActivityController<PurpleKioskActivity> kiosk = launch();
        View root = kiosk.get().getWindow().getDecorView();
        // The login form shows first, and the test waits until its username field exists.
        EditText name = until(root, v -> v.findViewById(R.id.edit_username) != null).findViewById(R.id.edit_username);
        name.setText("anna");
        ((EditText) root.findViewById(R.id.edit_password)).setText("secret");
        root.findViewById(R.id.btn_entitlement_login_logout).performClick();
        // After login, the next started intent is the home's request for the grid.
        Intent home = nextStarted();
        assertEquals(PublicationIssuesFragment.class.getName(), home.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME"));
        kiosk.newIntent(home).pause().resume();
        assertTrue(texts(until(root, v -> texts(v).contains("June 2019"))).contains("June 2019"));
    }
}
