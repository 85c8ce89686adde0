/*
 * Asks the user whether to update the kiosk when an issue cannot be found. newInstance puts the
 * ContentPackage into the arguments, and onCreate reads it back. The positive button passes the
 * package to the injected KioskManagerImpl and then starts a kiosk update. The negative button
 * only closes the dialog.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.content.ContentPackage;

public class IssueNotFoundDialogFragment extends KioskBaseDialogFragment {
    public static final String ARG_CONTENT_BUNDLE = "ARG_CONTENT_BUNDLE";
    public static final String TAG = "gj";
    private ContentPackage contentBundle;
    /**
     * Package-private so that IssueNotFoundDialogFragmentInjector in the same package can assign
     * it. It must be set before the positive button is pressed.
     */
    KioskManagerImpl presenter;

    public static IssueNotFoundDialogFragment newInstance(ContentPackage contentBundle) {
        IssueNotFoundDialogFragment fragment = new IssueNotFoundDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTENT_BUNDLE, contentBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments. A fragment created any other way has
        // null arguments and fails here.
        this.contentBundle = (ContentPackage) getArguments().getParcelable(ARG_CONTENT_BUNDLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppResources.string.kiosk_issue_not_found_title).setMessage(AppResources.string.kiosk_issue_not_found_message).setPositiveButton(AppResources.string.update_kiosk, (dialog, which) -> {
            dialog.dismiss();
            this.presenter.onContentPackage(this.contentBundle);
            this.presenter.updateKiosk();
        }).setNegativeButton(AppResources.string.cancel, null);
        return builder.create();
    }
}
