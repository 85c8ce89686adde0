/*
 * A confirmation dialog for an issue found by search. newInstance stores the issue's id, its
 * display name and a purchased flag in the fragment arguments. onCreateDialog reads them back to
 * build an AlertDialog whose message and positive label switch between a download and a buy
 * wording. The id stays in the arguments so the caller can read it through getIssueId after the
 * dialog is gone and the Issue object is no longer at hand.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.BaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Asks whether a found issue that is not on the device yet should be downloaded (or, unpurchased,
 * bought). Confirming reports RESULT_OK to the parent, which then reads {@link #getIssueId()}.
 */
public class IssueDownloadDialogFragment extends BaseDialogFragment {

    public static final String TAG = "IssueDownloadDialogFragment";

    /**
     * Argument keys. The values live in the arguments Bundle, which the fragment framework
     * restores when it re-creates the fragment; plain fields would be lost.
     */
    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";
    private static final String ARG_ISSUE_NAME = "ARG_ISSUE_NAME";
    private static final String ARG_PURCHASED = "ARG_PURCHASED";

    public static IssueDownloadDialogFragment newInstance(Issue issue, boolean purchased) {
        final Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issue.getId());
        args.putString(ARG_ISSUE_NAME, issue.getDisplayName());
        args.putBoolean(ARG_PURCHASED, purchased);
        final IssueDownloadDialogFragment fragment = new IssueDownloadDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getIssueId() {
        return getArguments().getString(ARG_ISSUE_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean purchased = getArguments().getBoolean(ARG_PURCHASED);
        // The positive button only dismisses, while the negative button cancels the dialog, so the
        // two choices end the dialog in different ways.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_ISSUE_NAME))
                .setMessage(purchased ? R.string.search_download_issue_message : R.string.search_buy_issue_message)
                .setPositiveButton(purchased ? R.string.search_download_issue : R.string.search_buy_issue, (dialog, which) -> dismiss())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> getDialog().cancel())
                .create();
    }
}
