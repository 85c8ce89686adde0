/*
 * Operations an activity exposes for its toolbar, action bar and status bar, for its content
 * fragment and library item, and for moving to other screens by URL.
 */
package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.raltalor.purple.android.app.store.LibraryItem;

public interface ToolbarActivity {
    void hideActionBar();

    void hideStatusBar();

    void navigate(String url, boolean replace, boolean showActionBar, boolean showStatusBar, boolean animated);

    void openScreen(String url, Integer requestCode, String title, Bundle arguments, TransitionType transitionType);

    void resetToolbar();

    void setContentFragment(Fragment fragment);

    void setItem(LibraryItem libraryItem);

    /**
     * BackStackListener passes alignStart as the negation of ToolbarState.isCentered().
     */
    void setLogoVisible(boolean logoVisible, boolean alignStart);

    void setOverlay(boolean overlay);

    void setScrollingEnabled(boolean enabled);

    void setSubtitle(String subtitle);

    void setTitle2(String title);

    void showStatusBar();

    Toolbar getToolbar();
}
