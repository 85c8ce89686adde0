/*
 * Builds a plain alert with a hint title, the download error message and an OK button. The
 * button's null listener only lets the dialog dismiss.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

/**
 * Tells that an issue download failed; OK only dismisses.
 */
public class DownloadErrorDialogFragment extends KioskBaseDialogFragment {
    public static final String TAG = "DownloadErrorDialogFragment";

    public static DownloadErrorDialogFragment newInstance() {
        return new DownloadErrorDialogFragment();
    }

    /**
     * Left empty because the dialog reads only static resources and needs no injected
     * dependencies.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.hint).setMessage(AppResources.string.dialog_download_error_message).setPositiveButton(AppResources.string.ok, null).create();
    }
}
