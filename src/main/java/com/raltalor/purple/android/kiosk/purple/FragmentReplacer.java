/*
 * Swaps the fragment shown in the activity's R.id.container_fragment by passing the given
 * FragmentManager, the fragment and that container id to DialogFragmentUtils.replaceFragment. The
 * caller's addToBackStack flag decides whether back navigation can return to the previous
 * fragment.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentReplacer {

    private static final Logger LOG = LoggerFactory.getLogger(FragmentReplacer.class);

    private final FragmentActivity activity;

    private final FragmentManager fragmentManager;

    public FragmentReplacer(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        DialogFragmentUtils.replaceFragment(fragmentManager, fragment, getContainerId(), addToBackStack);
    }

    /**
     * Exposed so callers can target the same container that replaceFragment fills.
     */
    public int getContainerId() {
        return R.id.container_fragment;
    }
}
