package com.raltalor.purple.android.commons;

import android.support.v4.app.DialogFragment;

/**
 * A listener for dialog results.
 */
public interface DialogResultListener
{

    /**
     * Called when the dialog has been closed.
     *
     * @param dialog     The associated dialog.
     * @param resultCode The associated result code.
     */
    void onDialogResult(DialogFragment dialog, int resultCode);
}
