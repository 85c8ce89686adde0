/*
 * Builds a simple alert with the hint title, the duplicate-subscription-code message and an OK
 * button; callers create it through newInstance and can use TAG, and it takes no injected
 * dependencies.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

/**
 * Dialog telling that a subscription code has already been entered
 */
public class SubscriptionCodeDuplicateDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "ab";

    public static SubscriptionCodeDuplicateDialogFragment newInstance() {
        return new SubscriptionCodeDuplicateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With a null OK listener, pressing OK only closes the dialog.
        builder.setTitle(R.string.hint).setMessage(R.string.subscription_code_duplicate).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {

    }

}
