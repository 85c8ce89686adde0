package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

/**
 * Callback-listener for Fragment changes.
 */
public interface FragmentChangeListener {

    /**
     * Called when a fragment changed.
     *
     * @param fragment
     *         reference on the corresponding fragment
     * @param added
     *         state of the fragment after the change
     */
    void onFragmentChanged(Fragment fragment, boolean added);
}
