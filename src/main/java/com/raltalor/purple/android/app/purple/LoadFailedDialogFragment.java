/*
 * Shows an alert that a page failed to load, carrying the failed URL in its arguments under the
 * "URL" key for the host to read back through getFailedUrl.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class LoadFailedDialogFragment extends AppBaseDialogFragment {

    public static final String TAG = "eg";

    public static LoadFailedDialogFragment newInstance() {
        // No URL is given, so getFailedUrl returns null.
        return newInstance((String) null);
    }

    public static LoadFailedDialogFragment newInstance(final String failedUrl) {
        final LoadFailedDialogFragment fragment = new LoadFailedDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("URL", failedUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The OK button has no listener, so clicking it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.string.hint)
                .setMessage(AppResources.string.inapp_browser_load_failed_error)
                .setPositiveButton(AppResources.string.ok, null)
                .create();
    }

    public String getFailedUrl() {
        return getArguments().getString("URL");
    }

    /**
     * Nothing to inject; the dialog uses only resources.
     */
    @Override
    protected void performInjection(final PurpleActivityComponent appComponent) {

    }
}
