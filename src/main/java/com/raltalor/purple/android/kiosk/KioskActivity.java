/*
 * Contract for activities that host the kiosk: they expose the shared KioskContext and can show an
 * in-app browser fragment.
 */
package com.raltalor.purple.android.kiosk;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.ToolbarActivity;

/** An activity hosting kiosk fragments. */
public interface KioskActivity extends ToolbarActivity {
    KioskContext getKioskContext();

    void showInAppBrowser(Fragment fragment);
}
