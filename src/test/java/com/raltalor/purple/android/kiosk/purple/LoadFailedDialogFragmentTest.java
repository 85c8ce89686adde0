/*
 * Checks the dialog shown after a failed kiosk sync: its positive button calls updateKiosk once,
 * and its negative button finishes the host activity. The static kioskContext is also read by
 * KioskIssueInfoViewTest's host fragment. HostActivity builds its activity component from it, so
 * it must be assigned before the activity is set up.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadFailedDialogFragmentTest {

    /**
     * Shared across tests; each test assigns it before it sets up HostActivity.
     */
    static PurpleKioskContext kioskContext;

    public static class HostActivity extends FragmentActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so views are created with the app theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return kioskContext.getPurpleKioskContextComponent().activityComponentBuilder().activity(this).build();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // Every method returns null, so a stubbed method with a primitive return type would throw
        // when called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> null);
    }

    @Test
    public void syncFailureDialogRetriesOrLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger updates = new AtomicInteger();
        kioskContext = new PurpleKioskContext(app);
        // Overriding updateKiosk counts retries without touching the network.
        kioskContext.kioskRegistry = new KioskManagerImpl(app, stub(com.raltalor.purple.android.kiosk.KioskContext.class),
                stub(com.raltalor.purple.android.app.menu.AppMenuManager.class), stub(com.raltalor.purple.android.kiosk.KioskSettings.class),
                null, null, null, null, null, null, null, null, stub(com.raltalor.purple.android.app.ActionUrlManager.class), null, null, null, null, null) {
            @Override
            public void updateKiosk() {
                updates.incrementAndGet();
            }
        };
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);

        // show commits the fragment transaction asynchronously; idle runs it before the lookup by
        // tag.
        LoadFailedDialogFragment.newInstance().show(activity.getSupportFragmentManager(), LoadFailedDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((LoadFailedDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LoadFailedDialogFragment.TAG)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.get());

        // A new tag makes the lookup return this second dialog rather than the first.
        LoadFailedDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((LoadFailedDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("again")).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
