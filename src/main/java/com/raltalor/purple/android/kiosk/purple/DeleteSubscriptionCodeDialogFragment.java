/*
 * Shows a confirmation dialog about deleting one subscription code. newInstance puts the code into
 * the fragment arguments, onCreate copies it into a field, and onCreateDialog formats it into the
 * message, so onCreate must run before the dialog is built. Cancel cancels the dialog, OK only
 * closes it, and callers can read the code back through getSubscriptionCode.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class DeleteSubscriptionCodeDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "bf";

    private static final String ARG_SUBSCRIPTION_CODE = "ARG_SUBSCRIPTION_CODE";

    private String subscriptionCode;

    /**
     * Keeping the code in the arguments Bundle rather than only in a field lets it come back when
     * the system recreates the fragment, because onCreate rereads it each time.
     */
    public static DeleteSubscriptionCodeDialogFragment newInstance(final String subscriptionCode) {
        DeleteSubscriptionCodeDialogFragment fragment = new
                DeleteSubscriptionCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUBSCRIPTION_CODE, subscriptionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptionCode = getArguments().getString(ARG_SUBSCRIPTION_CODE);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(getString(AppResources.string.delete_subscription_code, subscriptionCode)).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        return ab.create();
    }

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent presenter) {
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }
}
