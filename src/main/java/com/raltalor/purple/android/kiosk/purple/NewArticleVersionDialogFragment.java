package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.d;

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
    protected void injectFromContext(Context context) {

    }

    @Override
    protected void inject(IssuePresenter component) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The first button has no listener. The second cancels the dialog, so an OnCancelListener
        // fires rather than a plain dismiss only.
        return new d
                .a_2(getActivity())
                .a(R.string.dialog_new_article_version_available_title)
                .b(R.string.dialog_new_article_version_available_message)
                .a(R.string.dialog_new_article_version_available_update, null)
                .b(R.string.dialog_new_article_version_available_view_old, (dialogInterface, i) -> dialogInterface.cancel())
                .b();
    }

}
