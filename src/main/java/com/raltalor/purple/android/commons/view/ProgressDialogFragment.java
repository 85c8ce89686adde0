/*
 * Shows a ProgressBar inside an alert dialog, with an optional title and message taken from
 * arguments that Companion.newInstance stores and onCreateDialog reads back under the same keys.
 */
package com.raltalor.purple.android.commons.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.raltalor.purple.android.commons.BaseDialogFragment;

/**
 * An indeterminate progress dialog; cancelling it reports RESULT_CANCELED through
 * BaseDialogFragment.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    /**
     * Static holder for the factory, so callers write
     * ProgressDialogFragment.Companion.newInstance(...).
     */
    public static final Companion Companion = new Companion();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the dialog has neither title nor message.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext()));
        // getInt gives 0 for a missing key, so an absent id and an id of 0 both mean no title.
        if (args.getInt("titleRes") != 0) {
            builder.setTitle(args.getInt("titleRes"));
        }
        // A message string wins over a message resource when both are set.
        if (args.getString("message") != null) {
            builder.setMessage(args.getString("message"));
        } else if (args.getInt("messageRes") != 0) {
            builder.setMessage(args.getInt("messageRes"));
        }
        return builder.create();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * A resource id of 0 leaves that part out.
         */
        public ProgressDialogFragment newInstance(String message, int messageRes, int titleRes) {
            final Bundle args = new Bundle();
            // All three keys are written every time; a null message and 0 ids are how
            // onCreateDialog tells that a part is absent.
            args.putString("message", message);
            args.putInt("messageRes", messageRes);
            args.putInt("titleRes", titleRes);
            final ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
