/*
 * Blocking update prompt. Its single button dismisses the dialog, opens a page where the app can
 * be updated, and finishes the hosting activity. The update URL arrives through the fragment
 * arguments, while AppStatusManager and the local AppConfig are set through performInjection. The
 * click handler chooses the target by test mode first, then by whether a URL was given.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;

public class ForceUpdateDialog extends AppBaseDialogFragment {

    public static final String TAG = "m";

    private static final String UPDATE_URL_KEY = "UPDATE_URL";

    /**
     * Package-private so that ForceUpdateDialogInjector can assign this field and config directly.
     */
    AppStatusManager appStatusManager;

    AppConfig config;

    private String updateUrl;

    public static ForceUpdateDialog newInstance(final String updateUrl) {
        final ForceUpdateDialog dialog = new ForceUpdateDialog();

        final Bundle args = new Bundle();
        args.putString(UPDATE_URL_KEY, updateUrl);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateUrl = getArguments().getString(UPDATE_URL_KEY);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(AppResources.string.app_force_update_message_android));
        builder.setPositiveButton(AppResources.string.app_force_update, (dialog, whichButton) -> {
            dialog.dismiss();

            // In test mode the button opens the manager website and ignores updateUrl.
            if (config.isTestMode()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.string.purple_manager_website))));
            } else {
                // A null or empty URL, such as the empty preference default, falls back to the
                // store intent chosen by device type.
                if (TextUtils.isEmpty(updateUrl)) {
                    startActivity(appStatusManager.getUpdateIntent());
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
            }

            // Runs after startActivity in every branch, so the current screen closes whichever
            // page was opened.
            getActivity().finish();
        });

        return builder.create();
    }
}
