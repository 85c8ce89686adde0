/*
 * Tells the user the app cannot run on the current platform. The platform name is passed to
 * newInstance, kept in the arguments, read back in onCreate and inserted with its first letter
 * capitalized into a formatted message. The only button finishes the hosting activity, so
 * dismissing the dialog ends the screen that showed it.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

import kotlin.text.StringsKt;

/**
 * The {@link UnsuitableAndroidDialog} is shown when the app is not suitable for the current platform.
 */
public class UnsuitableAndroidDialog extends AppBaseDialogFragment {

    public static final String TAG = "a";

    private static final String PLATFORM = "PLATFORM";

    private String platform;

    public static UnsuitableAndroidDialog newInstance(String platform) {
        UnsuitableAndroidDialog unsuitableAndroidDialog = new UnsuitableAndroidDialog();

        Bundle args = new Bundle();
        // The name is kept as an argument so that a recreated fragment still has it.
        args.putString(PLATFORM, platform);

        unsuitableAndroidDialog.setArguments(args);
        return unsuitableAndroidDialog;
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        // intentionally left blank
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read in onCreate, which runs before onCreateDialog formats the message.
        platform = args.getString(PLATFORM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // StringsKt.capitalize upper-cases the first character, so "android" becomes "Android".
        // SplashActivity shows the dialog non-cancelable, so the OK button is the only way out,
        // and it finishes the activity.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(AppResources.string.app_unsuitable_android, StringsKt.capitalize(platform)))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> getActivity().finish()
                ).create();
    }

}
