/*
 * Shows a one-button alert saying a subscription code is invalid. It needs no dependencies, so
 * performInjection(component) is empty. The base performInjection(Context) still runs on attach,
 * so a component must still be resolvable or IllegalStateException is thrown.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class SubscriptionCodeInvalidDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "ak";

    public static SubscriptionCodeInvalidDialogFragment newInstance() {
        SubscriptionCodeInvalidDialogFragment fragment = new SubscriptionCodeInvalidDialogFragment();
        // No arguments bundle is set, so getArguments returns null for this fragment.
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The null listener on the platform OK button only dismisses the dialog.
        builder.setTitle(AppResources.string.dialog_subscription_code_invalid_title).setMessage(AppResources.string.dialog_subscription_code_invalid_message).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }
}
