/*
 * Shows a titled alert reporting an extraction error, with an OK button that only closes it.
 * newInstance attaches an empty argument Bundle, and performInjection does nothing, so the dialog
 * depends only on static resources.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class ExtractionErrorDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "gi";

    public static ExtractionErrorDialogFragment newInstance() {
        ExtractionErrorDialogFragment fragment = new ExtractionErrorDialogFragment();
        // Empty arguments still make getArguments() non-null for any code that reads it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.hint).setMessage(AppResources.string.dialog_extraction_error_message).setPositiveButton(AppResources.string.ok, null).create();
    }
}
