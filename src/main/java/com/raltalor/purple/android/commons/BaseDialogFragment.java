/*
 * A dialog fragment that reports how it closed to a DialogResultListener. Cancelling reports
 * RESULT_CANCELED, and any other dismiss reports RESULT_OK. The cancelled and viewDestroyed flags
 * make sure a cancel is not also reported as OK and that tearing down the view reports nothing.
 */
package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A base dialog fragment that reports its result to a {@link DialogResultListener}.
 */
public abstract class BaseDialogFragment extends DialogFragment
{

    /**
     * Flag indicating this fragment has been cancelled
     */
    protected boolean cancelled = false;

    /**
     * Flag indicating the dialog view has been destroyed
     */
    protected boolean viewDestroyed = false;

    /**
     * Protected and empty, so only subclasses create instances.
     */
    protected BaseDialogFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets on creation so a new instance starts out uncancelled.
        cancelled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on start, once the dialog is showing again, so that a later dismiss is reported.
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, removing the dismiss message keeps the dialog's teardown during
        // view destruction from delivering a dismiss callback.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        // Set before super.onDestroyView, which dismisses the dialog. The resulting onDismiss then
        // sees the flag and returns without reporting RESULT_OK.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Android follows a cancel with a dismiss, so this flag makes the later onDismiss skip its
        // RESULT_OK report and the listener hears about the close only once.
        cancelled = true;

        // A parent fragment that implements the listener takes precedence over the activity. If
        // neither implements it, the result is dropped.
        if (getParentFragment() != null && getParentFragment() instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onDialogResult(this, Activity.RESULT_CANCELED);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onDialogResult(this, Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogin) {
        // The framework's dismiss handling runs first, and the report follows only if none of the
        // guards below apply.
        super.onDismiss(dialogin);

        // nothing to report if cancelled or the view is already gone
        if (cancelled || dialogin == null || viewDestroyed) {
            return;
        }

        // Uses the same routing as onCancel, parent fragment first and then activity, but with
        // RESULT_OK.
        if (getParentFragment() != null && getParentFragment() instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onDialogResult(this, Activity.RESULT_OK);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onDialogResult(this, Activity.RESULT_OK);
        }
    }
}
