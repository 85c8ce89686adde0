package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.d;

import com.raltalor.purple.android.app.purple.R;

/**
 * Dialog telling that a subscription code has already been entered
 */
public class SubscriptionCodeDuplicateDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "ab";

    public static SubscriptionCodeDuplicateDialogFragment newInstance() {
        return new SubscriptionCodeDuplicateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        d.a_2 builder = new d.a_2(getActivity());
        // android.R.string.ok is the platform's localized label. No listener is attached to that
        // button.
        builder.a(R.string.hint).b(R.string.subscription_code_duplicate).a(android.R.string.ok, null);
        return builder.b();
    }

    /**
     * Nothing is injected into this dialog.
     */
    @Override
    protected void inject(IssuePresenter component) {

    }

}
