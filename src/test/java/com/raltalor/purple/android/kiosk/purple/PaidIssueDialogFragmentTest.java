/*
 * Robolectric test of the paid-issue dialog, run under a test application whose kiosk context the
 * test builds by hand. Its purchases manager is a dynamic proxy that records the product id given
 * to `startInAppPurchase`, and its config provider answers null to every call. The dialog is shown
 * twice in the host activity of the load-failed dialog test. The first time, with options
 * available, a press on the positive button must start one purchase of the issue's product. The
 * second time, without options, the dialog must show the expired-permission message.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = PaidIssueDialogFragmentTest.TestApp.class)
public class PaidIssueDialogFragmentTest {

    /**
     * Application Robolectric creates for this class. Its `kioskContext` is null until the test
     * assigns it, and `getKioskContext` returns whatever is there at call time, so it must be set
     * before a dialog is shown.
     */
    public static class TestApp extends Application implements ContentOpener {
        PurpleKioskContext kioskContext;

        @Override
        public KioskContext getKioskContext() {
            return kioskContext;
        }

        @Override
        public void openContent(Activity activity, String contentId, Integer pageId, String anchorName, Bundle extras, TransitionType transitionType) {
        }
    }

    /**
     * The tag carries `optionsAvailable`, so both dialogs shown into one activity get distinct
     * tags ("paidtrue" and "paidfalse") and the lookup finds the one just shown.
     */
    private static AlertDialog show(LoadFailedDialogFragmentTest.HostActivity activity, Issue issue, boolean optionsAvailable) {
        PaidIssueDialogFragment.newInstance(issue, true, optionsAvailable).show(activity.getSupportFragmentManager(), "paid" + optionsAvailable);
        // `show` only schedules the fragment transaction. Without idling the main looper,
        // `findFragmentByTag` would find nothing and the cast would fail on null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((PaidIssueDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paid" + optionsAvailable)).getDialog();
    }

    @Test
    public void paidIssueDialogBuysOrExplainsExpiredPermission() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        List<String> purchases = new ArrayList<>();
        app.kioskContext = new PurpleKioskContext(app);
        // Every call on this config provider proxy returns null, so the `KioskConfig` built on it
        // gets null for each value it asks for.
        app.kioskContext.kioskConfiguration = new KioskConfig(app, (com.raltalor.purple.android.app.config.AppConfigProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{com.raltalor.purple.android.app.config.AppConfigProvider.class}, (p, m, a) -> null));
        app.kioskContext.stateHolder = (KioskPurchasesManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{KioskPurchasesManager.class}, (p, m, a) -> {
                    // The product id is taken from the second argument of `startInAppPurchase`.
                    // Every other method returns null and records nothing.
                    if (m.getName().equals("startInAppPurchase")) {
                        purchases.add((String) a[1]);
                    }
                    return null;
                });
        Issue issue = new Issue();
        issue.setId("i1");
        issue.setProductId("product.i1");
        LoadFailedDialogFragmentTest.HostActivity activity = Robolectric.setupActivity(LoadFailedDialogFragmentTest.HostActivity.class);

        show(activity, issue, true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so the looper is idled before the
        // recorded purchases are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one purchase must be recorded for "product.i1"; a second call from the same
        // click would fail the size check.
        assertEquals(1, purchases.size());
        assertEquals("product.i1", purchases.get(0));

        // The message view is looked up by the platform id `android.R.id.message` inside the
        // `AlertDialog`.
        TextView message = show(activity, issue, false).findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.dialog_read_permission_expired_message), message.getText().toString());
    }
}
