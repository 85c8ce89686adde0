/*
 * Simple alert dialog fragment with a title, a message and an OK button, built from its fragment
 * arguments. Keeping both strings in the arguments bundle lets the framework rebuild the dialog
 * with the same text after re-creation.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.app.Dialog;
import android.os.Bundle;

import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;

/**
 * A dialog fragment that provides a very basic error dialog.
 */
public class ErrorDialogFragment extends KioskBaseDialogFragment {

    /**
     * EntitlementFormFragment uses this tag when it adds the dialog to its child fragment manager.
     */
    public static final String TAG = "ae";

    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ErrorDialogFragment newInstance(String title, String message) {
        final ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // A null click listener still closes the dialog on OK, because AlertDialog dismisses
        // itself after a button press.
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString(ARG_TITLE))
                .setMessage(arguments.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // nothing to inject here
    }
}
