/*
 * Shows a titled alert that a dial attempt failed, with an OK button that only closes it.
 * newInstance creates the fragment without an argument Bundle, and performInjection does nothing,
 * so the dialog needs only static resources.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class DialErrorDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "ge";

    public static DialErrorDialogFragment newInstance() {
        return new DialErrorDialogFragment();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.hint).setMessage(AppResources.string.dialog_dial_error_message).setPositiveButton(AppResources.string.ok, null).create();
    }
}
