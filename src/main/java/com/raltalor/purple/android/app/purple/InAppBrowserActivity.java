/*
 * Hosts an in-app web page in a single-fragment activity. createIntent packs the URL, an optional
 * title and the display flags into extras, and onCreate unpacks them into an InAppBrowserFragment
 * and registers this activity to finish when that fragment asks to close. Through the
 * ToolbarActivity interface it shows or hides the action bar and status bar, and further
 * navigation launches a new instance of this same activity. Toolbar calls that only apply to the
 * menu screens are empty here.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.ToolbarNavigation;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

public class InAppBrowserActivity extends PurpleBaseActivity implements ToolbarActivity, InAppBrowserFragment.CloseListener {

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private static final String EXTRA_URL = "EXTRA_URL";

    private static final String EXTRA_TITLE_BAR = "EXTRA_TITLE_BAR";

    private static final String EXTRA_STATUS_BAR = "EXTRA_STATUS_BAR";

    private static final String EXTRA_CONTROLS = "EXTRA_CONTROLS";

    private static final String EXTRA_ALLOW_OPEN_EXTERNAL = "EXTRA_ALLOW_OPEN_EXTERNAL";

    /**
     * Main-thread handler for the status-bar hide posts; showStatusBar clears every message on it,
     * so it must carry nothing else.
     */
    private Handler handler;

    public static Intent createIntent(final Context context, final String url, final String title, final boolean isTitleBarVisible, final boolean isStatusBarVisible, final boolean areControlsVisible, final boolean allowOpenExternal) {
        final Intent intent = new Intent(context, InAppBrowserActivity.class);
        // A null title leaves the extra out entirely, so the receiver's getStringExtra returns
        // null; an empty string is still stored.
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE_BAR, isTitleBarVisible);
        intent.putExtra(EXTRA_STATUS_BAR, isStatusBarVisible);
        intent.putExtra(EXTRA_CONTROLS, areControlsVisible);
        intent.putExtra(EXTRA_ALLOW_OPEN_EXTERNAL, allowOpenExternal);
        return intent;
    }

    @Override
    protected void injectComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleInitialOrientation();
        setContentView(AppResources.layout.activity_inapp_browser);

        ActivityUtils.setStatusBarColor(this, DrawableTintHelper.applyAlpha(ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color), 1.0f));

        // On recreation the fragment manager restores the earlier fragment into the container, so
        // a new one is created only on first launch and two browsers are never stacked.
        if (getSupportFragmentManager().findFragmentById(AppResources.id.container_web_fragment) == null) {
            final Intent intent = getIntent();
            final String title = intent.getStringExtra(EXTRA_TITLE);
            // Missing extras fall back to a visible title bar and status bar, hidden controls and
            // refused external opening.
            final InAppBrowserFragment fragment = InAppBrowserFragment.newInstance(intent.getStringExtra(EXTRA_URL), title, intent.getBooleanExtra(EXTRA_TITLE_BAR, true), intent.getBooleanExtra(EXTRA_STATUS_BAR, true), intent.getBooleanExtra(EXTRA_CONTROLS, false), intent.getBooleanExtra(EXTRA_ALLOW_OPEN_EXTERNAL, false), true);
            fragment.setCloseListener(this);
            getSupportFragmentManager().beginTransaction().replace(AppResources.id.container_web_fragment, fragment).commit();
        }

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView triggers this callback, so the toolbar is looked up only after the layout
        // exists; it is stored in the inherited toolbar field that getToolbar returns.
        this.toolbar = (Toolbar) ViewUtils.findView(this, AppResources.id.toolbar_inapp_browser_top);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final Drawable icon = ContextCompat.getDrawable(this, AppResources.drawable.btn_home_as_up_back);
            // Tints the back arrow with the action bar icon colour; SRC_ATOP keeps the icon's
            // shape and replaces its colour.
            icon.setColorFilter(ContextCompat.getColor(this, AppResources.color.app_actionbar_icon_color), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(icon);
        }
        if (toolbar != null) {
            int color = ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color);
            int alphaColor = DrawableTintHelper.applyAlpha(color, 1.0f);
            toolbar.setBackgroundColor(alphaColor);
        }
    }

    @Override
    public void close() {
        // Called by the fragment through CloseListener; finishing returns to whatever started this
        // activity.
        finish();
    }

    @Override
    public void setContentFragment(final Fragment fragment) {
        // not used in this context
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void resetToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hideStatusBar() {
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();

            // Applies fullscreen through the main-thread queue rather than inline.
            handler.post(() -> {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            });

            // Hides the status bar again 2 seconds after its visibility changes
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Each change, such as the user swiping the status bar in, queues its own delayed
                // post, so several changes within two seconds leave several pending re-hides.
                handler.postDelayed(() -> {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }, 2000);
            });
        }
    }

    @Override
    public void showStatusBar() {
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            // The listener is removed and the pending re-hides are dropped before the flags
            // change; otherwise this very change would queue a new hide two seconds later.
            decorView.setOnSystemUiVisibilityChangeListener(null);
            handler.removeCallbacksAndMessages(null);
            // View.VISIBLE is 0, so this clears the fullscreen flag along with any other system UI
            // flags.
            decorView.setSystemUiVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLogoVisible(final boolean showLogo, final boolean showTitle) {
        // not used in this context
    }

    @Override
    public void setScrollingEnabled(final boolean scrollEnabled) {
        // not used in this context
    }

    @Override
    public void setSubtitle(final String title) {
        // Delegates to ToolbarNavigation with this activity and the given title, the same call the
        // menu activity makes.
        ToolbarNavigation.openPage(this, title);
    }

    @Override
    public void navigate(final String url, final boolean allowOpenExternal, final boolean displayTitleBar, final boolean displayStatusBar, final boolean displayControls) {
        if (!TextUtils.isEmpty(url)) {
            // Passes a null title, so the new screen gets no title extra; each call stacks another
            // browser activity on top of this one.
            final Intent intent = InAppBrowserActivity.createIntent(this, url, null, displayTitleBar, displayStatusBar, displayControls, allowOpenExternal);
            startActivity(intent);
        }
    }

    @Override
    public void setItem(LibraryItem libraryItem) {

    }

    @Override
    public void openScreen(String pageID, Integer storyboardID, String articleUrl, Bundle bundle, TransitionType transition) {

    }

    @Override
    public void setOverlay(boolean isOverlay) {
        // not used in this context
    }
}
