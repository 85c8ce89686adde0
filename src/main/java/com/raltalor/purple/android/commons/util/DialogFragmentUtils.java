package com.raltalor.purple.android.commons.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Helpers for showing dialogs and swapping fragments.
 */
public final class DialogFragmentUtils {

    private DialogFragmentUtils() {
    }

    /**
     * Builds the dialog lazily, so nothing is created while a dialog with the tag is shown.
     */
    public interface DialogFragmentProvider {
        DialogFragment newFragment();
    }

    /**
     * Shows the dialog unless one with the same tag is already there.
     */
    public static void showDialog(FragmentManager fragmentManager, String tag, DialogFragmentProvider provider) {
        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved()) {
            provider.newFragment().show(fragmentManager, tag);
        }
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId, boolean addToBackStack) {
        replaceFragment(fragmentManager, fragment, containerId, addToBackStack, null);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId, boolean addToBackStack, String tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public static void clearBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static boolean isFragmentVisible(Fragment fragment) {
        return fragment.isAdded() && fragment.isVisible() && fragment.getUserVisibleHint();
    }

    /**
     * Up navigation: pops the fragment's back stack, or finishes the activity at its root.
     */
    public static void navigateUp(Fragment fragment) {
        final FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
