/*
 * End-to-end Robolectric tests that run the whole app against the backend stub on port 8080 and
 * drive its purchase screens. `startKiosk` goes from the splash activity to the kiosk activity and
 * waits for the kiosk to load, filling the shared fields `kiosk`, `context` and `paidIssue` that
 * the helpers use. Purchases are simulated by recording them in `IabHelper`; `updateKiosk` then
 * syncs them so the backend validates them, and `changeBackendData` swaps the backend to edited
 * data mid-test. All waiting goes through `idleUntil`, which alternates virtual main-looper time
 * with real sleeps so background network work can post its results back. `cleanUp` undoes recorded
 * purchases, backend data and the downloaded package, so tests do not see each other's state.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.ComponentProvider;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.InAppBrowserTest;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.commons.view.webview.StorefrontJavaScriptInterface;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase screen an issue card's buy opens, and the codes of the subscriptions screen the menu URL opens;
 * what the storefront bridge of the in-app browser (whose WebView needs the platform's restoreState) tells of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppBrowserTest.PlatformWebView.class)
public class PurchaseScreensTest extends BackendTestBase {

    /**
     * Null until `showNextStarted` builds the kiosk activity from the first intent it hands over;
     * later intents reach this same activity as new intents.
     */
    private ActivityController<PurpleKioskActivity> kiosk;
    private PurpleKioskContext context;
    private ChannelItem paidIssue;

    @After
    public void cleanUp() throws Exception {
        // Cleanup order: recorded purchases first, then the backend is restarted with default data
        // in case `changeBackendData` replaced it, then the package a download may have stored is
        // deleted.
        IabHelper.clearPurchases();
        // The next test's app starts against the backend's own data.
        backend.stop();
        backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);
        com.raltalor.purple.android.content.manager.AndroidContentManager.getInstance(RuntimeEnvironment.getApplication())
                .deleteContentPackage("magazine-2019-05").blockingAwait();
    }

    /** The backend from now on answers from a copy of its data with the given edits of kiosk.xml and subscriptions.json. */
    private static void changeBackendData(java.util.function.UnaryOperator<String> kioskEdit, String subscriptionsFrom, String to) throws Exception {
        // `copiedData` applies the kiosk.xml edit to a fresh copy. `String.replace` then changes
        // every occurrence in subscriptions.json. With an empty search and empty replacement, as
        // in the storefront test, the file keeps its content.
        Path data = KioskGridTest.copiedData(kioskEdit);
        Path subscriptions = data.resolve("subscriptions.json");
        Files.write(subscriptions, new String(Files.readAllBytes(subscriptions), StandardCharsets.UTF_8).replace(subscriptionsFrom, to).getBytes(StandardCharsets.UTF_8));
        // The backend is restarted on the same port, so the URLs the app already uses keep
        // working.
        backend.stop();
        backend = BackendStub.start(8080, data.toFile());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a true condition costs no idling. At most
        // 100 rounds run, each moving the main looper 100 ms and sleeping 30 ms of real time
        // (about 3 s real). On timeout it returns silently, which is why callers assert
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void settle() throws InterruptedException {
        // The counter lives in an array so the lambda can change it. The condition is false on
        // evaluations 1 to 10 and true on the 11th, so exactly ten rounds run.
        int[] rounds = {0};
        idleUntil(() -> ++rounds[0] > 10);
    }

    /** Hands the next activity start of the app to the kiosk activity (unless only skipped). */
    private void showNextStarted(boolean skip) throws InterruptedException {
        Intent[] next = new Intent[1];
        // `getNextStartedActivity` takes intents off the queue in order, so a skipped start is
        // consumed and the next call sees the one after it.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (skip) {
            return;
        } else if (kiosk == null) {
            kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, next[0]).setup();
        } else {
            // `newIntent` followed by pause and resume makes the already built kiosk activity
            // handle the new intent, as a running activity would.
            kiosk.newIntent(next[0]).pause().resume();
        }
    }

    /** The program from its launcher to the kiosk with its kiosk loaded; the home screen it then opens is left out. */
    private void startKiosk() throws InterruptedException {
        // The content manager is one per process: a refused download of an earlier test is forgotten.
        com.raltalor.purple.android.content.manager.AndroidContentManager.getInstance(RuntimeEnvironment.getApplication())
                .deleteContentPackage("magazine-2019-05").blockingAwait();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's first start becomes the kiosk activity; the home-screen start that follows
        // is dropped.
        showNextStarted(false);
        showNextStarted(true);
        context = (PurpleKioskContext) ((ComponentProvider) RuntimeEnvironment.getApplication()).getKioskContext();
        // `test()` subscribes and reads the values emitted so far. The wait ends once the kiosk
        // observable has emitted at least once, so `blockingFirst` below does not block.
        idleUntil(() -> !context.kioskRegistry.getKiosk().test().values().isEmpty());
        paidIssue = KioskUtils.findIssueById(context.kioskRegistry.getKiosk().blockingFirst(), "magazine-2019-05");
    }

    private TextView shown(String text) {
        return find(kiosk.get().getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // Depth-first search returning the first shown `TextView` whose whole text equals the
        // given one. Buttons are `TextView`s, so they match too, which the cast to `Button` relies
        // on. `isShown` also requires every ancestor to be visible.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Fragment screen() {
        // The visible screen is the child fragment in `container_fragment` of the fragment in
        // `R.id.container`.
        return kiosk.get().getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Opens the paid issue's purchase screen as an issue card's buy press does; the issue's state button. */
    private Button purchaseScreen() throws InterruptedException {
        // Showing the publication fragment starts an activity; `showNextStarted(false)` hands that
        // intent to the kiosk, and the wait ends when the subscription offer text appears.
        context.showFragment(context.getKioskFragmentFactory().createPublicationFragment("magazine-2019-05", false));
        showNextStarted(false);
        idleUntil(() -> shown("Monthly subscription") != null);
        assertTrue(screen() instanceof com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragment);
        return screen().getView().findViewById(R.id.kiosk_issue_info).findViewById(R.id.btn_issue_control);
    }

    private void downloads(Button button) throws InterruptedException {
        button.performClick();
        // The assert after the wait turns a timed-out wait into a failure.
        idleUntil(() -> context.kioskSettings.isDownloaded(paidIssue));
        assertTrue(context.kioskSettings.isDownloaded(paidIssue));
    }

    @Test
    public void purchaseScreenShowsTheOffersAndOnlyAValidatedPurchaseUnlocks() throws Exception {
        startKiosk();
        Button buy = purchaseScreen();
        Button subscribe = (Button) shown("1 month: monthly");
        assertTrue(screen().getView().findViewById(R.id.edit_subscription_code).isShown());
        assertEquals("0.99", buy.getText().toString());

        // The billing stand-in ends every purchase flow unbought.
        subscribe.performClick();
        buy.performClick();
        // Ten fixed rounds give both unbought flows time to finish before the issue is checked as
        // still locked and still priced "0.99".
        settle();
        assertFalse(context.stateHolder.hasAccess(paidIssue));
        assertEquals("0.99", buy.getText().toString());

        // A purchase the store knows of is restored on the next sync and validated by the backend.
        IabHelper.recordPurchase(ItemType.SUBS, "magazine.monthly", "order-1");
        // The sync starts in the background; the wait requires both the subscription's "Active"
        // label and the issue's "Download" label before asserting.
        context.kioskRegistry.updateKiosk();
        idleUntil(() -> "Active".contentEquals(subscribe.getText()) && "Download".contentEquals(buy.getText()));
        assertEquals("Active", subscribe.getText().toString());
        assertEquals("Download", buy.getText().toString());
        assertTrue(context.stateHolder.hasAccess(paidIssue));
        // The download URL carries the subscription's receipt.
        downloads(buy);
    }

    @Test
    public void aBoughtIssueDownloadsWithItsStoreReceipt() throws Exception {
        // Recorded before `startKiosk`, so the very first kiosk sync already restores this
        // purchase.
        IabHelper.recordPurchase(ItemType.INAPP, "magazine.2019.05", "order-2");
        startKiosk();
        Button buy = purchaseScreen();
        idleUntil(() -> "Download".contentEquals(buy.getText()));
        downloads(buy);
    }

    @Test
    public void anExpiredSubscriptionLocksItsIssueAgain() throws Exception {
        IabHelper.recordPurchase(ItemType.SUBS, "magazine.monthly", "order-1");
        startKiosk();
        Button buy = purchaseScreen();
        idleUntil(() -> "Download".contentEquals(buy.getText()));
        assertTrue(shown("Active") != null);

        // The backend's receipt data now ends the subscription in the past.
        changeBackendData(kiosk -> kiosk, "4102444800000", "1546300800000");
        context.kioskRegistry.updateKiosk();
        idleUntil(() -> "0.99".contentEquals(buy.getText()));
        assertEquals("0.99", buy.getText().toString());
        assertFalse(context.stateHolder.hasAccess(paidIssue));
        // Once expired, the subscription offer shows its price label again instead of "Active".
        assertTrue(shown("Active") == null && shown("1 month: monthly") != null);
    }

    @Test
    public void storefrontTellsLockedIssuesAndBoughtSubscriptions() throws Exception {
        startKiosk();
        // Every `paid="true"` element also gets `locked="true"`; subscriptions.json is left
        // unchanged.
        changeBackendData(kiosk -> kiosk.replace("paid=\"true\"", "paid=\"true\" locked=\"true\""), "", "");
        context.kioskRegistry.updateKiosk();
        idleUntil(() -> KioskUtils.findIssueById(context.kioskRegistry.getKiosk().blockingFirst(), "magazine-2019-05").isLocked());
        // Opening a page of the stub backend starts the in-app browser, whose intent is built into
        // a real activity below. Its `WebView` is the first child of `container_inapp_browser`.
        context.getActionUrlManager().handleActionUrl("http://127.0.0.1:8080/page.html");
        Intent[] browser = new Intent[1];
        idleUntil(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(InAppBrowserActivity.class, browser[0]).setup().get()
                .findViewById(R.id.container_inapp_browser)).getChildAt(0);
        StorefrontJavaScriptInterface storefront = (StorefrontJavaScriptInterface) shadowOf(page).getJavascriptInterface("_storefront");
        // Each bridge call uses a fresh callback id, so `answer` can tell its reply apart from the
        // script of the call before.
        assertTrue(answer(page, "i1", id -> storefront.getIssueStates(new String[]{"magazine-2019-05"}, id)).contains("\"state\":\"LOCKED\""));
        assertTrue(answer(page, "s1", storefront::getSubscriptions).contains("\"state\":\"NONE\""));

        IabHelper.recordPurchase(ItemType.SUBS, "magazine.monthly", "order-1");
        context.kioskRegistry.updateKiosk();
        idleUntil(() -> context.stateHolder.hasAccess(paidIssue));
        assertTrue(answer(page, "i2", id -> storefront.getIssueStates(new String[]{"magazine-2019-05"}, id)).contains("\"state\":\"AVAILABLE\""));
        assertTrue(answer(page, "s2", storefront::getSubscriptions).contains("\"state\":\"PURCHASED\""));
    }

    /** The script the page is told in answer to the bridge call with the callback id. */
    private static String answer(WebView page, String callbackId, java.util.function.Consumer<String> call) throws InterruptedException {
        // The wait looks for a call whose first argument is the callback id, such as `("i1"`.
        // `String.valueOf` turns a null, seen before any script ran, into "null" so `contains`
        // does not fail.
        call.accept(callbackId);
        idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("(\"" + callbackId + "\""));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void codesScreenAddsChecksAndDeletesCodes() throws Exception {
        startKiosk();
        context.getActionUrlManager().handleActionUrl("purple://kiosk/subscriptions/open");
        showNextStarted(false);
        idleUntil(() -> screen() instanceof PaymentOptionsFragment);
        Fragment codes = screen().getChildFragmentManager().findFragmentById(R.id.container_subscription_codes_fragment);
        EditText input = codes.getView().findViewById(R.id.edit_subscription_code);
        Button add = codes.getView().findViewById(R.id.btn_add_subscription_code);
        View list = codes.getView().findViewById(R.id.container_subscription_codes_list);

        // With the backend stopped, adding a code fails on the network; the expected result is the
        // unexpected-server-error toast. The backend is started again afterwards.
        backend.stop();
        input.setText("MAY2019");
        add.performClick();
        String error = kiosk.get().getString(R.string.subscription_code_unexpected_server_error_android);
        idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);

        input.setText("nope");
        // An unknown code must produce the invalid-code dialog in the codes fragment's child
        // manager.
        add.performClick();
        idleUntil(() -> codes.getChildFragmentManager().findFragmentByTag(SubscriptionCodeInvalidDialogFragment.TAG) != null);
        Fragment invalid = codes.getChildFragmentManager().findFragmentByTag(SubscriptionCodeInvalidDialogFragment.TAG);
        assertTrue(invalid != null);

        // A valid code with a trailing space is added, and no new invalid-code dialog shows.
        input.setText("may2019 ");
        add.performClick();
        idleUntil(() -> find(list, "MAY2019") != null);
        settle();
        // `assertSame` checks that the invalid-code fragment is still the earlier one, so no new
        // one replaced it. The list shows "MAY2019" for the input "may2019 ", and the code grants
        // access to the paid issue.
        assertSame(invalid, codes.getChildFragmentManager().findFragmentByTag(SubscriptionCodeInvalidDialogFragment.TAG));
        assertTrue(context.stateHolder.hasAccess(paidIssue));

        input.setText("May2019");
        // "May2019" differs from the added code only in case and must be reported as a duplicate.
        add.performClick();
        settle();
        assertTrue(codes.getChildFragmentManager().findFragmentByTag(SubscriptionCodeDuplicateDialogFragment.TAG) != null);

        ((View) find(list, "MAY2019").getParent()).findViewById(R.id.btn_delete_subscription_code).performClick();
        settle();
        DeleteSubscriptionCodeDialogFragment delete = (DeleteSubscriptionCodeDialogFragment) codes.getChildFragmentManager().findFragmentByTag(DeleteSubscriptionCodeDialogFragment.TAG);
        ((AlertDialog) delete.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the row's removal and the loss of access are waited for, since they may arrive at
        // different times.
        idleUntil(() -> find(list, "MAY2019") == null && !context.stateHolder.hasAccess(paidIssue));
        assertTrue(find(list, "MAY2019") == null);
        assertFalse(context.stateHolder.hasAccess(paidIssue));
    }
}
