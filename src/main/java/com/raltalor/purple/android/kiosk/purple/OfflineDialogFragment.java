/*
 * Shows a titled alert that the device is offline, with an OK button that only closes it.
 * newInstance creates the fragment without arguments, and no injection is performed.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class OfflineDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "gd";

    public static OfflineDialogFragment newInstance() {
        return new OfflineDialogFragment();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.dialog_offline_title).setMessage(AppResources.string.dialog_offline_message).setPositiveButton(AppResources.string.ok, null).create();
    }
}
