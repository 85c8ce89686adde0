/*
 * Builds a logout confirmation dialog whose title, message and button labels all come from app
 * string resources; it takes no arguments beyond an empty bundle and injects nothing.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.app.Dialog;
import android.os.Bundle;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;

/**
 * Dialog to confirm logout
 */
public class LogoutDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "al";

    public LogoutDialogFragment() {
        // intentionally blank
    }

    public static LogoutDialogFragment newInstance() {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has no listener, so tapping it only dismisses the dialog; the
        // negative button calls cancel, which also notifies any cancel listener set on the dialog.
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(AppResources.string.entitlement_logout_dialog_title)
                .setMessage(AppResources.string.entitlement_logout_dialog_message)
                .setPositiveButton(AppResources.string.entitlement_logout_dialog_ok, null)
                .setNegativeButton(AppResources.string.entitlement_logout_dialog_cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    /**
     * Empty: the dialog reads nothing from the component.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

}
