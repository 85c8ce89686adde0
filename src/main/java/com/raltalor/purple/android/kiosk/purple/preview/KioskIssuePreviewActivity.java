/*
 * Shows the preview of one issue, whose id comes in as an intent extra, inside a single hosted
 * fragment. onCreate looks up the Purple kiosk context through the application and builds the
 * activity's dependency component before super.onCreate. It then sets the status bar, task
 * description and window transitions, and adds KioskIssuePreviewFragment once. Most KioskActivity
 * callbacks do nothing here; content requests go back to the caller as a result, to the
 * application's ContentOpener, or to the in-app browser.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Window;

import com.android.debug.hv.ViewServer;
import com.raltalor.purple.android.app.ToolbarNavigation;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskModule;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.tracking.event.issue.IssuePreviewViewEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity showing the preview of a single issue.
 */
public class KioskIssuePreviewActivity extends AppCompatActivity implements KioskActivity, HasPurpleKioskActivityComponent {

    private static final Logger LOG = LoggerFactory.getLogger(KioskIssuePreviewActivity.class);

    /**
     * Key written by createIntent and read back in onCreate.
     */
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";

    /**
     * Set only when the application is a ContentOpener whose kiosk context is a
     * PurpleKioskContext; onActivityResult and onResume use it without checking, so they rely on
     * that condition.
     */
    private PurpleKioskContext kioskContext;

    private String issueId;

    /**
     * Returned through getPurpleKioskContextActivityComponent; it stays null under the same
     * condition as kioskContext.
     */
    private PurpleKioskContextActivityComponent issuePresenter;

    /**
     * Builds an intent to open the preview activity using the specified issue.
     *
     * @param context the context using for creatingthis intent.
     * @param issue   the targeted issue.
     * @return the intent to start {@link KioskIssuePreviewActivity} activity.
     */
    public static Intent createIntent(Context context, Issue issue) {
        // Only the issue's id travels in the intent; onResume fetches the issue again by that id.
        return createIntent(context, issue.getId());
    }

    /**
     * Builds an intent to open the preview activity using the specified issue.
     *
     * @param context the context using for creatingthis intent.
     * @param issueId the targeted issue.
     * @return the intent to start {@link KioskIssuePreviewActivity} activity.
     */
    public static Intent createIntent(Context context, String issueId) {
        Intent intent = new Intent(context, KioskIssuePreviewActivity.class);
        intent.putExtra(EXTRA_ISSUE_ID, issueId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtils.prepareActivity(this);
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // Window features must be requested before any content is set, which is why this runs
            // ahead of setContentView.
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        final FragmentManager fm = getSupportFragmentManager();
        final Application application = getApplication();
        if (application instanceof ContentOpener) {
            final KioskContext context = ((ContentOpener) application).getKioskContext();
            if (context instanceof PurpleKioskContext) {
                kioskContext = (PurpleKioskContext) context;
                // Built before super.onCreate, which recreates any saved fragments, so those
                // fragments can already obtain the component through this activity.
                issuePresenter = kioskContext.getPurpleKioskContextComponent().activityComponentBuilder().activity(this).purpleKioskModule(new PurpleKioskModule(this, fm)).build();
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_issue_preview);
        // Expects the intent to carry extras, as createIntent's intents do; the id itself is null
        // if createIntent was given null.
        issueId = getIntent().getExtras().getString(EXTRA_ISSUE_ID);

        // The toolbar background colour with alpha 1f is used for both the status bar and the task
        // description colour.
        final int actionBarColor = DrawableTintHelper.applyAlpha(ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color), 1f);
        ActivityUtils.setStatusBarColor(this, actionBarColor);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, the app name, launcher icon and toolbar colour label this task
            // in the recent-apps screen.
            final ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(
                getString(AppResources.string.app_name),
                BitmapFactory.decodeResource(getResources(), AppResources.drawable.ic_launcher),
                actionBarColor);
            setTaskDescription(td);

            final TransitionInflater ti = TransitionInflater.from(this);
            window.setSharedElementEnterTransition(ti.inflateTransition(AppResources.transition.kiosk_to_preview_shared_elements_enter));
            window.setSharedElementReturnTransition(ti.inflateTransition(AppResources.transition.kiosk_to_preview_shared_elements_return));
            window.setEnterTransition(ti.inflateTransition(AppResources.transition.kiosk_to_preview_enter));
            window.setReturnTransition(ti.inflateTransition(AppResources.transition.kiosk_to_preview_return));

            // Holds back the enter transition until supportStartPostponedEnterTransition is called
            // later, so the shared elements can be ready before it runs.
            supportPostponeEnterTransition();
        }

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on first creation; otherwise it would be duplicated.
        Fragment fragment = fm.findFragmentById(AppResources.id.container_fragment);
        if (fragment == null) {
            fragment = KioskIssuePreviewFragment.newInstance(issueId);
            fm.beginTransaction().add(AppResources.id.container_fragment, fragment).commit();
        }

        // Registers this window with ViewServer for view-hierarchy inspection; onResume marks it
        // focused and onDestroy removes it.
        ViewServer.get(this).addWindow(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the purchases manager so that billing flows started from this
        // screen receive their outcome.
        kioskContext.getKioskPurchasesManager().onBillingActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
        // The tracking event is sent only when a kiosk listener exists, and this happens on each
        // resume. The issue is looked up by id asynchronously, and a failure is only logged, so
        // tracking never interrupts the preview.
        KioskListener ku = kioskContext.getKioskListener();
        if (ku != null) {
            kioskContext.getKioskManager().getIssue(issueId)
                .subscribe(issue -> ku.onFirstEvent(new IssuePreviewViewEvent(issue)),
                           throwable -> LOG.warn("Could not track issue preview view event for {}", issueId, throwable));
        }
    }

    @Override
    protected void onDestroy() {
        ViewServer.get(this).removeWindow(this);
        super.onDestroy();
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskContext;
    }

    /**
     * Title, logo, overlay, scrolling, in-app-browser fragment, toolbar reset, status bar and
     * action bar requests are all ignored in the preview.
     */
    @Override
    public void setTitle2(String title) {
    }

    @Override
    public void setContentFragment(Fragment fragment) {
        // Does not show the fragment here. It packs the fragment's class name and arguments into
        // an OPEN_FRAGMENT result and finishes, leaving the calling activity to open it.
        String fragmentClassName = fragment.getClass().getName();
        Bundle fragmentArgs = fragment.getArguments();
        Intent intent = new Intent("OPEN_FRAGMENT");
        intent.putExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME", fragmentClassName);
        intent.putExtra("EXTRA_TARGET_FRAGMENT_ARGS", fragmentArgs);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result code is RESULT_FIRST_USER + 11, which is 12, and the caller has to test for
        // that same value.
        setResult(AppCompatActivity.RESULT_FIRST_USER + 11, intent);
        // Finishes after running the return transition, or finishes at once where no transition
        // applies.
        supportFinishAfterTransition();
    }

    @Override
    public void openScreen(String screenName, Integer level, String referenceId, Bundle args, TransitionType transitionType) {
        // Does nothing when the application is not a ContentOpener.
        final Application application = getApplication();
        if (application instanceof ContentOpener) {
            ContentOpener opener = ((ContentOpener) application);
            opener.openContent(this, screenName, level, referenceId, args, transitionType);
        }
    }

    @Override
    public void setItem(LibraryItem item) {
        // Throws an unchecked exception, so any caller that sets a library item on this activity
        // fails at runtime.
        throw new UnsupportedOperationException("Bookmarks are not supported inside preview");
    }

    @Override
    public void showInAppBrowser(Fragment fragment) {
    }

    @Override
    public void setLogoVisible(boolean visible, boolean animated) {
    }

    @Override
    public void setSubtitle(String subTitle) {
        // The subtitle is not displayed; it is passed to ToolbarNavigation.openPage instead.
        ToolbarNavigation.openPage(this, subTitle);
    }

    @Override
    public void setOverlay(boolean overlay) {
    }

    @Override
    public void setScrollingEnabled(boolean scrollingEnabled) {
    }

    @Override
    public void navigate(String url, boolean showIssueDownloadProgress, boolean showBackButton, boolean doNotReplaceUrls, boolean forceUrl) {
        // A null or empty url is ignored. Otherwise the browser starts with null as its second
        // argument and the remaining flags passed through.
        if (!TextUtils.isEmpty(url)) {
            Intent browserIntent = InAppBrowserActivity.createIntent(this, url, null,
                showBackButton, doNotReplaceUrls, forceUrl, showIssueDownloadProgress);
            startActivity(browserIntent);
        }
    }

    @Override
    public Toolbar getToolbar() {
        // No toolbar is exposed, so callers receive null.
        return null;
    }

    @Override
    public void resetToolbar() {
    }

    @Override
    public void showStatusBar() {
    }

    @Override
    public void hideActionBar() {
    }

    @Override
    public void hideStatusBar() {
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return issuePresenter;
    }
}
