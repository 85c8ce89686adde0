/*
 * Shows an alert dialog whose message comes from a ServiceException passed in through the fragment
 * arguments. SplashActivity creates it with newInstance and shows it non-cancelable. The exception
 * is read back in onCreate before onCreateDialog builds the dialog from it. After the dialog
 * closes, the activity calls getRationale and uses the exception's error code as the permission
 * name to request.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.error.ServiceException;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

/**
 * The {@link PermissionRationaleDialog} is a dialog to explain permission requests.
 * This dialog shows a custom message/title.
 */
public class PermissionRationaleDialog extends AppBaseDialogFragment {

    public static final String TAG = "c";

    private static final String ARG_RATIONALE = "ARG_RATIONALE";

    private ServiceException rationale;

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        // intentionally left blank
    }

    /**
     * The exception is stored as a Serializable argument, so the fragment still has it after the
     * framework recreates the dialog.
     */
    public static PermissionRationaleDialog newInstance(ServiceException rationale) {
        final PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_RATIONALE, rationale);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The framework calls onCreate before onCreateDialog, so rationale is set by the time the
        // message is read.
        rationale = (ServiceException) args.getSerializable(ARG_RATIONALE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(AppResources.string.permission_rationale_title_android);
        builder.setMessage(rationale.getErrorMessage());
        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton(AppResources.string.ok, null);

        return builder.create();
    }

    public ServiceException getRationale() {
        return rationale;
    }

}
