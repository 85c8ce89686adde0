/*
 * Checks that the issue card's control button shows a label matching the issue state the stubs
 * report, and that a click calls the matching method on a stubbed collaborator. The test builds a
 * PurpleKioskContext from dynamic-proxy stubs and stores it in LoadFailedDialogFragmentTest's
 * static field, where both that test's host activity and the HostFragment here read it to build
 * their activity component. It then inflates and binds one card. pressButton sets the shared
 * state, refreshes the card, clears the call log and clicks, so each check sees only the calls
 * from that one click.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.Button;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskIssueInfoViewTest {

    /**
     * Returned by every stub's getIssueState. pressButton changes it before it refreshes the card.
     */
    private IssueState state = IssueState.UNAVAILABLE;
    /**
     * Method names of every call made on any stub, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    public static class HostFragment extends Fragment implements HasPurpleKioskActivityComponent {
        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            // Reads the static context, so that field must be set before this fragment is
            // attached; the test assigns it before the commit that adds the fragment.
            return LoadFailedDialogFragmentTest.kioskContext.getPurpleKioskContextComponent().activityComponentBuilder().activity(getActivity()).build();
        }
    }

    /** Records the calls; getIssueState answers the current state, the rest false, 0 or null. */
    @SuppressWarnings("unchecked")
    private <T> T stub(Class<T> type) {
        // Proxy.newProxyInstance accepts only interfaces, so each type passed here must be one.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            calls.add(m.getName());
            // Matched by name alone, so any stub that declares getIssueState answers with the
            // field.
            if (m.getName().equals("getIssueState")) return state;
            // A null returned for a primitive return type becomes a NullPointerException at the
            // caller, so boolean and int get explicit defaults.
            if (m.getReturnType() == boolean.class) return false;
            if (m.getReturnType() == int.class) return 0;
            return null;
        });
    }

    private Button pressButton(KioskIssueInfoView card, IssueState newState) {
        state = newState;
        // Redraws the card from the new state, so the label read after the click reflects
        // newState.
        card.updateUi(false);
        Button button = card.findViewById(R.id.btn_issue_control);
        // Cleared after the refresh, so calls made while redrawing do not count and the log holds
        // only the click's effects.
        calls.clear();
        button.performClick();
        // Runs any work the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void stateButtonFollowsTheIssueState() {
        Application app = RuntimeEnvironment.getApplication();
        PurpleKioskContext kioskContext = new PurpleKioskContext(app);
        kioskContext.kioskSettings = stub(KioskSettings.class);
        kioskContext.stateHolder = stub(KioskPurchasesManager.class);
        kioskContext.kioskConfiguration = new KioskConfig(app, null);
        kioskContext.setConnectivityServiceProvider(() -> stub(ConnectivityService.class));
        kioskContext.setKioskListenerProvider(() -> stub(KioskListener.class));
        kioskContext.setActionUrlManagerProvider(() -> stub(ActionUrlManager.class));
        LoadFailedDialogFragmentTest.kioskContext = kioskContext;
        LoadFailedDialogFragmentTest.HostActivity activity = Robolectric.setupActivity(LoadFailedDialogFragmentTest.HostActivity.class);
        HostFragment fragment = new HostFragment();
        // commitNow attaches the fragment synchronously, so getActivity() is non-null by the time
        // bind uses it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        Issue issue = new Issue();
        issue.setId("i1");
        issue.setPublication(new Publication());
        // Inflated with no parent; setContentView then attaches it to the activity.
        KioskIssueInfoView card = (KioskIssueInfoView) LayoutInflater.from(activity).inflate(R.layout.list_item_kiosk_issue, null);
        activity.setContentView(card);
        card.bind(issue, fragment);

        // UNAVAILABLE shows Download and starts a download, DOWNLOADING shows Cancel and cancels
        // it, and CURRENT shows Read and reports onFirstEvent.
        assertEquals("Download", pressButton(card, IssueState.UNAVAILABLE).getText().toString());
        assertTrue(calls.contains("startDownload"));
        assertEquals("Cancel", pressButton(card, IssueState.DOWNLOADING).getText().toString());
        assertTrue(calls.contains("cancelDownload"));
        assertEquals("Read", pressButton(card, IssueState.CURRENT).getText().toString());
        assertTrue(calls.contains("onFirstEvent"));

        // With a product id and PURCHASE mode, the same UNAVAILABLE state shows Buy and starts an
        // in-app purchase.
        issue.setProductId("p1");
        card.displayIssue(issue, fragment, KioskIssueInfoView.DisplayMode.PURCHASE);
        assertEquals("Buy", pressButton(card, IssueState.UNAVAILABLE).getText().toString());
        assertTrue(calls.contains("startInAppPurchase"));
    }
}
