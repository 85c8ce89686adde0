/*
 * Wraps a view in a Runnable that asks it for a new layout pass when run; instances are built only
 * through create.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.view.View;

final class RequestLayoutRunnable implements Runnable {

    private final View view;

    private RequestLayoutRunnable(View view) {
        this.view = view;
    }

    static Runnable create(View view) {
        return new RequestLayoutRunnable(view);
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
