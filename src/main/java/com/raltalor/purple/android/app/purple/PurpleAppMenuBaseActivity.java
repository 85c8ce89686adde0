package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.AppMenuActivity;
import com.raltalor.purple.android.app.MenuLockHost;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.ToolbarNavigation;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.layout.ScrimInsetsFrameLayout;
import com.raltalor.purple.android.app.purple.tracking.event.appmenu.MenuOpenedEvent;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PurpleAppMenuBaseActivity extends PurpleBaseActivity
        implements ActionUrlHandler, MenuLockHost, ToolbarActivity, AppMenuManager.FilterHandler, DialogResultListener, AppMenuActivity {

    private static final Logger logger = LoggerFactory.getLogger(PurpleAppMenuBaseActivity.class);

    /**
     * Matched with matches(), so the whole URI must fit: an optional query after ? is allowed, but
     * a suffix such as /opened does not match.
     */
    private static final Pattern openDrawerPattern = Pattern.compile("purple://app/menu/open(\\?.*)?");

    private static final Pattern closeDrawerPattern = Pattern.compile("purple://app/menu/close(\\?.*)?");

    private static final Pattern toggleDrawerPattern = Pattern.compile("purple://app/menu/toggle(\\?.*)?");

    private ImageView logoView;

    protected AppMenuManager appMenuPresenter;

    protected DrawerLayout drawerLayout;

    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Read from a resource boolean in onCreate; when true, the home button shows the custom menu
     * image and drawerToggle.syncState is skipped.
     */
    private boolean customIconEnabled;

    private FrameLayout contentContainer;

    private ScrimInsetsFrameLayout scrimLayout;

    private AppBarLayout appBarLayout;

    /**
     * Set in this class only through disableMenuToggle and enableMenuToggle, each of which then
     * calls refreshDrawerState so the subclass can apply it.
     */
    protected boolean toggleEnabled = true;

    /**
     * Main-thread handler for the delayed status-bar hides; showStatusBar removes every message on
     * it.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_app_menu_base);
        appBarLayout = (AppBarLayout) findViewById(AppResources.id.layout_appbar);
        contentContainer = (FrameLayout) findViewById(AppResources.id.container_content);
        logoView = (ImageView) findViewById(AppResources.id.img_actionbar_logo);
        scrimLayout = (ScrimInsetsFrameLayout) findViewById(AppResources.id.container_scrim_inset);

        // Passes colour value 0, which is fully transparent in ARGB, to the status bar helper.
        ActivityUtils.setStatusBarColor(this, 0);
        customIconEnabled = getResources().getBoolean(AppResources.bool.presenter_menu_custom_icon_enabled);

        // Registered here as well as in onResume; onPause removes it.
        appMenuPresenter.addFilterHandler(this);
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            // The navigation icon's drawable callback is the ImageButton that draws it, which is
            // how the home button is reached to give it an id and, if enabled, the custom menu
            // image.
            final Drawable.Callback navCallback = toolbar.getNavigationIcon().getCallback();
            if (navCallback instanceof ImageButton) {
                final ImageButton homeButton = (ImageButton) navCallback;
                homeButton.setId(AppResources.id.left_side_panel_button);

                if (customIconEnabled) {
                    homeButton.setImageResource(AppResources.drawable.btn_presenter_menu);
                }
            }
        }

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Action URLs reach this activity only between onStart and onStop; onDestroy removes it
        // again as well.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appMenuPresenter.addFilterHandler(this);
    }

    @Override
    protected void onPause() {
        appMenuPresenter.removeFilterHandler(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        actionUrlManager.removeActionUrlHandler(this);
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            if (decorView != null) {
                // Drops the system UI listener so that its lambda, which holds the decor view and
                // the handler, cannot schedule re-hides after destruction.
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean handleActionUrl(final Uri actionUri) {
        // Uri-based handling is left entirely to ActionUrlHandlers; the menu patterns are checked
        // only in the ActionUrl overload below.
        return ActionUrlHandlers.handleUri(this, actionUri);
    }

    @Override
    public boolean filterAppMenuEntry(final AppMenuEntry entry) {
        // Returns false for every entry.
        return false;
    }

    /**
     * Returns true only when a drawer exists and was closed, so an already open drawer yields
     * false.
     */
    public boolean openNavigationDrawer() {
        boolean result = false;
        if (drawerLayout != null) {
            final boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
            if (!drawerOpen) {
                drawerLayout.openDrawer(Gravity.START);
                result = true;
            }
        }
        return result;
    }

    /**
     * Closes the start drawer when it is open and returns true only in that case; with no drawer,
     * or with a closed one, it changes nothing and returns false.
     */
    @Override
    public boolean isMenuLocked() {
        boolean result = false;
        if (drawerLayout != null) {
            final boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
            if (drawerOpen) {
                drawerLayout.closeDrawer(Gravity.START);
                result = true;
            }
        }
        return result;
    }

    /** The app menu closes the drawer after a choice. */
    @Override
    public void hideAppMenu() {
        // The result is ignored; nothing happens if the drawer is already closed.
        isMenuLocked();
    }

    /**
     * Example: with the drawer open, the close branch runs and returns true; with it closed,
     * openNavigationDrawer runs and also returns true; without a drawerLayout the result is false.
     */
    public boolean toggleNavigationDrawer() {
        boolean result = false;
        if (drawerLayout != null) {
            final boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
            if (drawerOpen) {
                result = isMenuLocked();
            } else {
                result = openNavigationDrawer();
            }
        }
        return result;
    }

    public void disableMenuToggle() {
        toggleEnabled = false;
        // The flag alone changes nothing on screen; refreshDrawerState in the subclass applies it.
        refreshDrawerState();
    }

    public void enableMenuToggle() {
        toggleEnabled = true;
        refreshDrawerState();

    }

    protected abstract void refreshDrawerState();

    @Override
    public void lockMenu() {
        if (drawerLayout != null) {
            // LOCKED_CLOSED closes the drawer and keeps swipes from opening it; both lock methods
            // do nothing until setupDrawer has set drawerLayout.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            refreshDrawerState();
        }
    }

    @Override
    public void unlockMenu() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            refreshDrawerState();
        }
    }

    @Override
    public void hideStatusBar() {
        // The scrim is hidden together with the status bar, and showStatusBar shows it again.
        scrimLayout.hideScrim();

        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();

            handler.post(() -> {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            });

            // Hides the status bar again 2 seconds after its visibility changes
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Each change queues its own delayed post, so several swipes within two seconds
                // leave several pending re-hides until showStatusBar clears them.
                handler.postDelayed(() -> {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }, 2000);
            });
        }
    }

    @Override
    public void showStatusBar() {
        scrimLayout.showScrim();

        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            // The listener and the pending posts are removed before the flag change; otherwise
            // clearing fullscreen would itself trigger a new re-hide.
            decorView.setOnSystemUiVisibilityChangeListener(null);
            handler.removeCallbacksAndMessages(null);
            decorView.setSystemUiVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLogoVisible(final boolean showLogo, final boolean showTitle) {
        updateToolbarLogoAndTitle(showLogo, showTitle);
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
            // Removing the CoordinatorLayout behaviour stops the content from being laid out below
            // the hidden app bar; setOverlay(false) puts a ScrollingViewBehavior back.
            final ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams) {
                final CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
                coordinatorParams.setBehavior(null);
            }

        }
    }

    @Override
    public void resetToolbar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Outcomes: logo and title together put the logo at the left and show the title; logo only
     * centres the logo and hides the title; no logo hides it and shows the title whatever
     * showTitle says. Both views must exist inside the toolbar.
     */
    private void updateToolbarLogoAndTitle(final boolean showLogo, final boolean showTitle) {
        if (toolbar != null) {
            final View logo = toolbar.findViewById(AppResources.id.img_actionbar_logo);
            final View title = toolbar.findViewById(AppResources.id.txt_actionbar_title);
            logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
            if (showLogo) {
                final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) logo.getLayoutParams();
                layoutParams.gravity = showTitle ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
                logo.setLayoutParams(layoutParams);
            }
            final boolean showTitleView = !showLogo || showTitle;
            title.setVisibility(showTitleView ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setScrollingEnabled(final boolean scrollEnabled) {
        // Does nothing when the device check reports no support; the toolbar's parent must be an
        // AppBarLayout and its params must be AppBarLayout params, or the casts fail.
        if (toolbar != null && DeviceUtils.isToolbarScrollingSupported(this)) {
            final AppBarLayout parent = (AppBarLayout) toolbar.getParent();
            final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (scrollEnabled) {
                // The toolbar scrolls away with the content, comes back on any upward scroll, and
                // snaps fully in or out when a scroll stops.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            } else {
                // Expands first so that a toolbar already scrolled off is brought back before
                // flags of 0 pin it in place.
                parent.setExpanded(true);
                params.setScrollFlags(0);
            }
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void setOverlay(final boolean isOverlay) {
        // In overlay mode a ClickThroughToolbar lets touches through to the content under the
        // transparent bar; outside overlay mode the toolbar handles them again.
        if (toolbar instanceof ClickThroughToolbar) {
            ((ClickThroughToolbar) toolbar).setClickThrough(isOverlay);
        }


        // Requires the content container to sit inside a CoordinatorLayout, and in overlay mode
        // requires drawerLayout to have been set by setupDrawer.
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams();
        if (isOverlay) {
            ViewCompat.setElevation(appBarLayout, 0);
            // Without the behaviour the content is no longer offset below the app bar, so it draws
            // underneath the now transparent bar.
            params.setBehavior(null);
            logoView.setVisibility(View.GONE);
            appBarLayout.setBackgroundColor(Color.TRANSPARENT);
            scrimLayout.hideScrim();
            drawerLayout.setStatusBarBackground(new ColorDrawable(0));
            drawerLayout.invalidate();
        } else {
            final float density = getResources().getDisplayMetrics().density;
            // 4 dp converted to pixels and truncated: density 2.0 gives 8, and 2.625 gives 10.
            final int baseElevation = (int) (density * 4);
            ViewCompat.setElevation(appBarLayout, baseElevation);
            // Restores the offset that hideActionBar and overlay mode remove.
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            int color = ContextCompat.getColor(this, AppResources.color.app_actionbar_background_color);
            int alphaColor = DrawableTintHelper.applyAlpha(color, 1.0f);
            appBarLayout.setBackgroundColor(alphaColor);
            scrimLayout.showScrim();
        }

    }

    @Override
    public void navigate(final String url, final boolean allowOpenExternal, final boolean displayTitleBar, final boolean displayStatusBar, final boolean displayControls) {
        if (!TextUtils.isEmpty(url)) {
            // Passes an empty title, so unlike a null title the title extra is present, as an
            // empty string, in the new browser's intent.
            final Intent intent = InAppBrowserActivity.createIntent(this, url, "", displayTitleBar, displayStatusBar, displayControls, allowOpenExternal);
            startActivity(intent);
        }
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        // All three matchers are built, but only the first pattern that matches, checked in open,
        // close, toggle order, decides the action; anything else returns false, as does a drawer
        // already in the requested state.
        final Uri actionUri = actionUrl.getUri();
        String uriString = actionUri.toString();
        final Matcher openMatcher = openDrawerPattern.matcher(uriString);
        final Matcher closeMatcher = closeDrawerPattern.matcher(uriString);
        final Matcher toggleMatcher = toggleDrawerPattern.matcher(uriString);
        if (openMatcher.matches()) {
            return openNavigationDrawer();
        } else if (closeMatcher.matches()) {
            return isMenuLocked();
        } else if (toggleMatcher.matches()) {
            return toggleNavigationDrawer();
        }
        return false;
    }

    @Override
    public void setSubtitle(final String title) {
        ToolbarNavigation.openPage(this, title);
    }

    @Override
    public void onDialogResult(final DialogFragment dialogFragment, final int resultCode) {
        // Forwards dialog results only when the kiosk manager itself listens for them; otherwise
        // the result is dropped.
        if (kioskManager instanceof DialogResultListener) {
            ((DialogResultListener) kioskManager).onDialogResult(dialogFragment, resultCode);
        }
    }

    protected void setupDrawer() {
        // Must run before any method that dereferences drawerLayout or drawerToggle, such as
        // handleBackPress, setOverlay or enableHomeNavigation.
        drawerLayout = (DrawerLayout) ViewUtils.findView(this, AppResources.id.drawer);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, AppResources.string.open, AppResources.string.close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu to match the new drawer state; syncState redraws the
                // toggle icon only when the standard icon is in use.
                invalidateOptionsMenu();
                if (!customIconEnabled) {
                    syncState();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                if (!customIconEnabled) {
                    syncState();
                }
                // Each completed opening is tracked, whether it came from a swipe, the button or
                // an action URL.
                tracker.track(new MenuOpenedEvent());
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    protected void handleBackPress() {
        // Example: with the indicator on and the drawer unlocked and closed, back opens the drawer
        // instead of going back; when it is locked by lockMenu or already open, back is handled
        // normally.
        boolean toggleActive = drawerToggle.isDrawerIndicatorEnabled();
        boolean isModeUnlocked = drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        boolean isLeftOpen = drawerLayout.isDrawerOpen(Gravity.START);
        if (toggleActive && isModeUnlocked && !isLeftOpen) {
            drawerLayout.openDrawer(Gravity.START);
        } else {
            onBackPressed();
        }
    }

    protected void enableHomeNavigation() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // Shows the logo centred and hides the title view.
        setLogoVisible(true, false);
        if (!customIconEnabled) {
            // drawerToggle must already exist, so setupDrawer has to run first unless the custom
            // icon is enabled.
            drawerToggle.syncState();
        }
    }

    protected void finishWithTransition(final TransitionType transitionType) {
        final boolean menuAvailable = drawerLayout != null;
        // Without a drawer both flags are false, and the activity always goes back.
        final boolean menuSwipeable = menuAvailable && drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        final boolean menuOpened = menuAvailable && drawerLayout.isDrawerOpen(Gravity.START);
        if (menuSwipeable && menuOpened) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The superclass back handling runs, then the exit animation for the given type
            // replaces the default one; NONE keeps the default transition.
            super.onBackPressed();
            if (TransitionType.NONE != transitionType) {
                overridePendingTransition(android.R.anim.fade_in, ActivityUtils.getExitAnimation(transitionType));
            }
        }
    }
}
