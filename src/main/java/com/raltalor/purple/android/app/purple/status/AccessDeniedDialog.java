/*
 * Shows a one-button alert with the access-denied message. Pressing OK dismisses the dialog and
 * finishes the hosting activity, so the user cannot go on past it. The fragment needs no injected
 * dependencies.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

public class AccessDeniedDialog extends AppBaseDialogFragment {

    public static final String TAG = "a";

    public static AccessDeniedDialog newInstance() {
        return new AccessDeniedDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(AppResources.string.app_access_denied_message);
        // Finishing the activity closes the whole screen, not just the dialog; getActivity() is
        // read at click time.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            getActivity().finish();
        });

        return builder.create();
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
    }
}
