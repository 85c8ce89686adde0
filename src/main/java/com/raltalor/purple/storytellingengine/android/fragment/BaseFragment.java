package com.raltalor.purple.storytellingengine.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** A fragment the engine shows over the page, e.g. a full-screen image. */
public class BaseFragment extends Fragment {

    /** Removes this fragment, taking it off the back stack. */
    public void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && isAdded()) {
            fragmentManager.popBackStack();
        }
    }
}
