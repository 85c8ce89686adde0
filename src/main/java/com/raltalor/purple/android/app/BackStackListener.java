/*
 * Keeps the host activity's toolbar, status bar and menu lock in line with what a fragment's
 * screen asks for. It listens to the fragment's child fragment manager. When that back stack
 * empties, or when update() is called, it asks the ToolbarStateProvider for a ToolbarState and
 * applies it to the activity if the activity is a ToolbarActivity, a MenuLockHost, or both.
 * register and unregister add and remove this same listener, so they belong in pairs over the
 * fragment's lifetime.
 */
package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackStackListener.class);

    private final Fragment fragment;

    private final ToolbarStateProvider toolbarStateProvider;

    public BackStackListener(Fragment fragment, ToolbarStateProvider toolbarStateProvider) {
        this.fragment = fragment;
        this.toolbarStateProvider = toolbarStateProvider;
    }

    @Override
    public void onBackStackChanged() {
        final int backStackEntryCount = fragment.getChildFragmentManager().getBackStackEntryCount();
        // Only an empty child back stack triggers an update: a pop from 2 entries to 1 changes
        // nothing, while a pop from 1 to 0 reapplies this fragment's own state.
        if (backStackEntryCount == 0) {
            updateToolbar();
        }
    }

    public void register(Bundle savedInstanceState) {
        // Each call adds this listener to the child fragment manager; pair it with a call to
        // unregister.
        fragment.getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    public void update() {
        updateToolbar();
    }

    public void unregister() {
        fragment.getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    private void updateToolbar() {
        final ToolbarState toolbarState = toolbarStateProvider.getToolbarState();
        // A null state from the provider leaves the activity as it is.
        if (toolbarState != null) {
            // The host must be an AppCompatActivity or this cast throws ClassCastException; a null
            // activity passes the cast and fails both instanceof checks below, so nothing is
            // applied.
            final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();

            if (activity instanceof ToolbarActivity) {
                final ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
                // With the action bar hidden, overlay, logo, title and scrolling are left as they
                // were.
                if (toolbarState.isActionBarShown()) {
                    toolbarActivity.setOverlay(toolbarState.isOverlay());
                    // alignStart is the inverse of centered: a centered state passes false and a
                    // non-centered one passes true.
                    toolbarActivity.setLogoVisible(toolbarState.isLogoShown(), !toolbarState.isCentered());
                    toolbarActivity.resetToolbar();
                    toolbarActivity.setTitle2(toolbarState.getTitle());
                    toolbarActivity.setScrollingEnabled(toolbarState.isScrolling());
                } else {
                    toolbarActivity.hideActionBar();
                }
                // The status bar is set whether or not the action bar is shown.
                if (toolbarState.isStatusBarShown()) {
                    toolbarActivity.showStatusBar();
                } else {
                    toolbarActivity.hideStatusBar();
                }
            }

            // Checked separately from ToolbarActivity, so an activity that is only a MenuLockHost
            // still gets its menu locked or unlocked.
            if (activity instanceof MenuLockHost) {
                MenuLockHost menuLockHost = (MenuLockHost) activity;
                if (toolbarState.isMenuLocked()) {
                    menuLockHost.lockMenu();
                } else {
                    menuLockHost.unlockMenu();
                }
            }
        }
    }

    /**
     * Asked on every update, so the state applied is the provider's current one.
     */
    public interface ToolbarStateProvider {

        ToolbarState getToolbarState();
    }

    /**
     * Immutable set of values that updateToolbar applies to the activity.
     */
    public static class ToolbarState {

        private final boolean actionBarShown;

        private final boolean overlay;

        private final boolean menuLocked;

        private final String title;

        private final boolean logoShown;

        private final boolean centered;

        private final boolean statusBarShown;

        private final boolean scrolling;

        public ToolbarState(boolean actionBarShown, boolean overlay, boolean menuLocked, String title, boolean logoShown, boolean centered, boolean statusBarShown, boolean scrolling) {
            this.actionBarShown = actionBarShown;
            this.overlay = overlay;
            this.menuLocked = menuLocked;
            this.title = title;
            this.logoShown = logoShown;
            this.centered = centered;
            this.statusBarShown = statusBarShown;
            this.scrolling = scrolling;
        }

        public boolean isActionBarShown() {
            return actionBarShown;
        }

        public boolean isOverlay() {
            return overlay;
        }

        public boolean isMenuLocked() {
            return menuLocked;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLogoShown() {
            return logoShown;
        }

        public boolean isCentered() {
            return centered;
        }

        public boolean isStatusBarShown() {
            return statusBarShown;
        }

        public boolean isScrolling() {
            return scrolling;
        }

        @Override
        public String toString() {
            // The title appears only as true or false for whether it is non-null, for example
            // title:false when it is null.
            return String.format("actionbar:%s overlay:%s lockMenu:%s title:%s logo:%s centered:%s statusbar:%s scrolling:%s", actionBarShown, overlay, menuLocked, title != null, logoShown, centered, statusBarShown, scrolling);
        }
    }
}
