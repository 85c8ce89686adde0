/*
 * Shows a two-button alert telling the user that external storage was found. The negative button
 * saves the current storage path as the default-storage preference. The positive button hands an
 * action URL to the action-URL manager so that it opens the settings screen. The three public
 * fields are filled by performInjection, which the base class runs from onAttach, so they are set
 * before any button can be pressed. Companion.newInstance builds the fragment, and onDestroyView
 * empties the private view cache.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskSettings;

import java.util.HashMap;

import mu.KLogging;

public final class ExternalStorageFoundDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "ae";

    public static final Companion Companion = new Companion();

    /**
     * Private cache that clearViewCache empties; the null check there means it may stay
     * unallocated.
     */
    private HashMap viewCache;

    /**
     * Public so that ExternalStorageFoundDialogFragmentMembersInjector, a separate class, can
     * assign it; null until injection has run.
     */
    public ActionUrlManager actionUrlManager;

    public KioskSettings issueContentManager;

    public SettingsStore settingsManager;

    public final ActionUrlManager getActionUrlManager() {
        return this.actionUrlManager;
    }

    public final KioskSettings getIssueContentManager() {
        return this.issueContentManager;
    }

    public final SettingsStore getSettingsManager() {
        return this.settingsManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppResources.string.dialog_external_storage_found_title_android);
        builder.setMessage(AppResources.string.dialog_external_storage_found_message_android);
        builder.setNegativeButton(AppResources.string.dialog_external_storage_found_no_android, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Keep the current storage as the default one
                StoragePath path = ExternalStorageFoundDialogFragment.this.getIssueContentManager().getCurrentStoragePath();
                // Stores the path as a plain string under the default-storage preference key, so
                // later reads get text rather than a StoragePath.
                ExternalStorageFoundDialogFragment.this.getSettingsManager().putStringById(AppResources.string.pref_settings_default_storage, path.getPath());
            }
        });
        builder.setPositiveButton(AppResources.string.dialog_external_storage_found_goto_settings_android, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Navigation goes through the action-URL manager rather than a direct fragment
                // transaction.
                ExternalStorageFoundDialogFragment.this.getActionUrlManager().handleActionUrl("purple://app/settings/open");
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so the base teardown finishes before the cache is
        // emptied.
        clearViewCache();
    }

    /**
     * Inherits a logger from KLogging; the private constructor leaves the static Companion field
     * as its only instance.
     */
    public static final class Companion extends KLogging {
        private Companion() {
            super();
        }

        public final ExternalStorageFoundDialogFragment newInstance() {
            ExternalStorageFoundDialogFragment fragment = new ExternalStorageFoundDialogFragment();
            // An empty Bundle keeps getArguments non-null for code that reads arguments later.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
