/*
 * Shows a retry alert for the status results that have a recoverable message: locale changed,
 * offline, or an unknown request failure. newInstance stores the result's response code as an enum
 * ordinal in the fragment arguments. onCreate turns it back into the enum, and onCreateDialog
 * picks the message from it. The retry button reports back to the host activity through
 * DialogResultListener.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.commons.DialogResultListener;

public class AppStatusDialog extends AppBaseDialogFragment {

    public static final String TAG = "d";

    private static final String ARG_RESPONSE_CODE = "ARG_RESPONSE_CODE";

    private AppGuardResponseCode responseCode;

    public static AppStatusDialog newInstance(final AppStatusResult result) {
        final AppStatusDialog dialog = new AppStatusDialog();
        final Bundle args = new Bundle();
        // Only the ordinal is stored, so reordering the AppGuardResponseCode constants would map
        // saved arguments to a different code.
        args.putInt(ARG_RESPONSE_CODE, result.getResponseCode().ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        responseCode = AppGuardResponseCode.values()[getArguments().getInt(ARG_RESPONSE_CODE)];
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // FORBIDDEN, OK and UPDATE_REQUIRED have no message in this dialog, so building it for one
        // of them throws IllegalStateException.
        switch (responseCode) {
        case FORBIDDEN:
        case OK:
        case UPDATE_REQUIRED:
            throw new IllegalStateException();
        case LOCALE_CHANGED:
            builder.setMessage(AppResources.string.app_status_locale_changed_android);
            addRetryButton(builder);
            break;
        case OFFLINE:
            builder.setMessage(AppResources.string.app_status_offline_android);
            addRetryButton(builder);
            break;
        case UNKNOWN:
            builder.setMessage(AppResources.string.app_status_request_failed_android);
            addRetryButton(builder);
            break;
        default:
            break;
        }

        return builder.create();
    }

    /**
     * The click reports RESULT_FIRST_USER to the activity as the retry signal. If the activity
     * does not implement DialogResultListener, the handler neither reports nor calls dismiss.
     */
    private void addRetryButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(AppResources.string.retry, (dialog, index) -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof DialogResultListener) {
                ((DialogResultListener) activity).onDialogResult(AppStatusDialog.this, Activity.RESULT_FIRST_USER);
                dialog.dismiss();
            }
        });
    }
}
