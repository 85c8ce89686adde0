/*
 * Adapts a DialogInterface to an RxJava Action so that a stream's completion callback can close
 * the dialog; instances are built only through the static create method.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.DialogInterface;

import io.reactivex.functions.Action;

/**
 * Dismisses any {@link android.content.DialogInterface} when triggered.
 */
final class DialogDismissAction implements Action {
    private final DialogInterface dialog;

    private DialogDismissAction(DialogInterface dialog) {
        this.dialog = dialog;
    }

    static Action create(DialogInterface dialog) {
        return new DialogDismissAction(dialog);
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
