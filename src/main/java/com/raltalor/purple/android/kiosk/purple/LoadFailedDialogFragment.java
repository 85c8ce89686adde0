/*
 * Tells the user that the kiosk failed to load. A retry button asks the injected KioskManagerImpl
 * to update the kiosk again. A cancel button closes the dialog and finishes the hosting activity.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class LoadFailedDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "fz";
    /**
     * Package-private so that LoadFailedDialogFragmentInjector can assign it. It must be set
     * before Retry is pressed.
     */
    KioskManagerImpl presenter;

    public static LoadFailedDialogFragment newInstance() {
        return new LoadFailedDialogFragment();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(AppResources.string.kiosk_load_failed).setPositiveButton(AppResources.string.retry, (dialog, which) -> this.presenter.updateKiosk()).setNegativeButton(AppResources.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            getActivity().finish();
        });
        return builder.create();
    }
}
