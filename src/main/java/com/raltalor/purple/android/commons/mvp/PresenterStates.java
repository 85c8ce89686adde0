package com.raltalor.purple.android.commons.mvp;

import android.os.Bundle;

/**
 * Keeps each presenter's state in the saved instance state under a key made from its id.
 */
public final class PresenterStates {

    private PresenterStates() {
    }

    /**
     * The state saved for the presenter id, or an empty one when there is none (e.g. a null
     * bundle on first creation).
     */
    public static PresenterLifecycle loadState(Bundle savedInstanceState, long presenterId) {
        final Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(key(presenterId)) : null;
        return state != null ? new PresenterLifecycle(state) : new PresenterLifecycle();
    }

    public static void saveState(Bundle outState, PresenterLifecycle presenterLifecycle, long presenterId) {
        outState.putBundle(key(presenterId), presenterLifecycle.state);
    }

    private static String key(long presenterId) {
        return "STATE_PRESENTER_" + presenterId;
    }
}
