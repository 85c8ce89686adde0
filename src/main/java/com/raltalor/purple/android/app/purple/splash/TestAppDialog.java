/*
 * Shows an alert telling the user the app is a test version, with a single OK button. It takes no
 * arguments and does no injection. SplashActivity shows it non-cancelable for test-mode builds
 * that are not debug builds, and continues startup when it is closed.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

/**
 * The {@link TestAppDialog} informs the user that this is a test version of the app.
 */
public class TestAppDialog extends AppBaseDialogFragment {

    /**
     * SplashActivity looks up this tag to avoid showing a second instance.
     */
    public static final String TAG = "h";

    public static TestAppDialog newInstance() {
        return new TestAppDialog();
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        // intentionally left blank
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The button uses the framework's OK string, and its null listener only dismisses the
        // dialog.
        builder
                .setMessage(AppResources.string.test_app_message_android)
                .setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

}
