/*
 * Builds an alert dialog from fragment arguments that Companion.newInstance writes under fixed
 * keys, and onCreateDialog reads those same keys back, so the names must match in both places.
 * Keeping the values in arguments rather than fields lets the dialog be rebuilt after recreation.
 */
package com.raltalor.purple.android.commons.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.commons.BaseDialogFragment;

/**
 * A plain alert. The positive button reports RESULT_OK, the negative button or back
 * RESULT_CANCELED, through BaseDialogFragment.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    public static final String TAG = "AlertDialogFragment";

    /**
     * Static holder for the factory, so callers write
     * AlertDialogFragment.Companion.newInstance(...).
     */
    public static final Companion Companion = new Companion();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment created without arguments gets an empty Bundle, giving a dialog with no
        // title, no message and an OK button.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A literal title wins over a title resource when both were given.
        if (args.containsKey("title")) {
            builder.setTitle(args.getString("title"));
        } else if (args.containsKey("titleRes")) {
            builder.setTitle(args.getInt("titleRes"));
        }
        builder.setMessage(args.getString("message"));
        builder.setPositiveButton(args.getInt("positiveRes", android.R.string.ok), null);
        if (args.containsKey("negativeRes")) {
            // The negative button runs the same onCancel path as back, so both report alike.
            builder.setNegativeButton(args.getInt("negativeRes"), (dialog, which) -> onCancel(dialog));
        }
        return builder.create();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Null leaves a part out; without a positive text the button reads "OK".
         */
        public AlertDialogFragment newInstance(String title, Integer titleRes, String message, Integer positiveRes, Integer negativeRes) {
            final Bundle args = new Bundle();
            if (title != null) {
                args.putString("title", title);
            }
            if (titleRes != null) {
                args.putInt("titleRes", titleRes);
            }
            // The message key is always written, null included; setMessage then receives null and
            // shows no message.
            args.putString("message", message);
            if (positiveRes != null) {
                args.putInt("positiveRes", positiveRes);
            }
            if (negativeRes != null) {
                args.putInt("negativeRes", negativeRes);
            }
            final AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
