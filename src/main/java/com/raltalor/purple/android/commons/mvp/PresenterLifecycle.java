package com.raltalor.purple.android.commons.mvp;

import android.os.Bundle;

/**
 * State a presenter saves and restores across the recreation of its view.
 */
public class PresenterLifecycle {

    final Bundle state;

    public PresenterLifecycle() {
        this(new Bundle());
    }

    PresenterLifecycle(Bundle state) {
        this.state = state;
    }

}
