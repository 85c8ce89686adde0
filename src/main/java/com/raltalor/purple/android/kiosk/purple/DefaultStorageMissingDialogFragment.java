/*
 * Builds an alert with a title, a message and a single OK button. Pressing OK writes a boolean
 * flag set to true through the hosting kiosk activity's navigation manager, keyed by a string
 * resource id. Instances are created through the Companion factory.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskActivity;

/**
 * Tells that the storage chosen for issues is not available; once acknowledged it is not shown
 * again.
 */
public class DefaultStorageMissingDialogFragment extends DialogFragment {

    public static final String TAG = "DefaultStorageMissingDialogFragment";

    public static final Companion Companion = new Companion();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so the builder never gets a null
        // context.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_default_storage_missing_title)
                .setMessage(R.string.dialog_default_storage_missing_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The click can arrive when getActivity() is null or is a different activity;
                    // the flag is written only when the host is a KioskActivity, and otherwise OK
                    // just dismisses without storing anything.
                    if (getActivity() instanceof KioskActivity) {
                        ((KioskActivity) getActivity()).getKioskContext().getNavigationManager()
                                .putBooleanById(R.string.pref_storage_missing_path_warning_shown, true);
                    }
                })
                .create();
    }

    public static final class Companion {
        private Companion() {
        }

        public DefaultStorageMissingDialogFragment newInstance() {
            return new DefaultStorageMissingDialogFragment();
        }
    }
}
