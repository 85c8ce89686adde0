/*
 * Shows a DeleteIssueDialogFragment for one Issue in LoadFailedDialogFragmentTest's HostActivity
 * and clicks the positive button. It then checks that the issue was deleted once and that exactly
 * one IssueDeletedEvent carrying that issue was reported. The kiosk context gets a
 * KioskManagerImpl subclass whose getIssue returns the fixed issue and whose deleteIssue records
 * its argument. The other dependencies are proxy stubs that write into the same events list. The
 * host activity gets this context through a static field that is set before the activity is
 * created.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.events.kiosk.issue.IssueDeletedEvent;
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

import io.reactivex.Completable;
import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeleteIssueDialogFragmentTest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, List<Object> calls) {
        // Every call on the proxy returns null. Only methods named onFirstEvent have their first
        // argument added to the shared list.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            if (m.getName().equals("onFirstEvent")) {
                calls.add(args[0]);
            }
            return null;
        });
    }

    @Test
    public void confirmingDeletesTheIssueAndReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        List<Issue> deleted = new ArrayList<>();
        Issue issue = new Issue();
        issue.setId("i1");
        issue.setDisplayName("Issue 1");
        PurpleKioskContext kioskContext = new PurpleKioskContext(app);
        // Each call of the provider returns a new stub, but every stub records into the same
        // events list.
        kioskContext.setKioskListenerProvider(() -> stub(KioskListener.class, events));
        kioskContext.kioskRegistry = new KioskManagerImpl(app, stub(com.raltalor.purple.android.kiosk.KioskContext.class, events),
                stub(com.raltalor.purple.android.app.menu.AppMenuManager.class, events), stub(com.raltalor.purple.android.kiosk.KioskSettings.class, events),
                null, null, null, null, null, null, null, null, stub(com.raltalor.purple.android.app.ActionUrlManager.class, events), null, null, null, null, null) {
            @Override
            public Observable<Issue> getIssue(String issueId) {
                return Observable.just(issue);
            }

            @Override
            public Completable deleteIssue(Issue toDelete) {
                // The deletion runs only when the Completable is subscribed, so an entry in
                // deleted shows that the dialog's confirm path subscribed to it.
                return Completable.fromAction(() -> deleted.add(toDelete));
            }
        };
        LoadFailedDialogFragmentTest.kioskContext = kioskContext;
        LoadFailedDialogFragmentTest.HostActivity activity = Robolectric.setupActivity(LoadFailedDialogFragmentTest.HostActivity.class);

        DeleteIssueDialogFragment fragment = DeleteIssueDialogFragment.newInstance(issue);
        fragment.show(activity.getSupportFragmentManager(), DeleteIssueDialogFragment.TAG);
        // Running the looper shows the dialog, so getDialog returns it and its button exists. The
        // second run lets the work started by the click finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, deleted.size());
        // Exactly one recorded event means no other stub received an onFirstEvent call during the
        // deletion.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof IssueDeletedEvent);
        assertEquals(issue, ((ItemEvent) events.get(0)).getItem());
    }
}
