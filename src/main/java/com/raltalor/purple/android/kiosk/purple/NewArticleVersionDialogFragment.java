package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

/**
 * Dialog telling that a new version of an article is available. The user can choose to update to the new version
 * or to view the old version of the article
 */
public class NewArticleVersionDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "a";

    public static NewArticleVersionDialogFragment newInstance() {
        return new NewArticleVersionDialogFragment();
    }

    /**
     * Nothing is injected into this dialog.
     */
    @Override
    protected void performInjection(Context context) {

    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The first button has no listener. The second cancels the dialog, so an OnCancelListener
        // fires rather than a plain dismiss only.
        return new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.dialog_new_article_version_available_title)
                .setMessage(R.string.dialog_new_article_version_available_message)
                .setPositiveButton(R.string.dialog_new_article_version_available_update, null)
                .setNegativeButton(R.string.dialog_new_article_version_available_view_old, (dialogInterface, i) -> dialogInterface.cancel())
                .create();
    }

}
