package com.raltalor.purple.android.kiosk.purple.navigation;

import android.os.Parcelable;

import com.raltalor.purple.android.kiosk.purple.action.IntentLauncher;

/** A navigation step handed to a kiosk screen in its arguments and run once it is ready. */
public interface NavigationAction extends Parcelable {
    void perform(IntentLauncher launcher);
}
