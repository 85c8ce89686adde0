/*
 * Injects its managers when attached, then on click offers to move content from the storage chosen
 * in settings to another storage.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.StoragePath;

/** Moves all content from the chosen storage to the other available one, after confirmation. */
public class MoveContentPreference extends Preference {

    public ContentManager contentManager;
    public SettingsStore settingsStore;

    public MoveContentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttached() {
        // Fields are null until this injection through the hosting PurpleBaseActivity.
        super.onAttached();
        ((PurpleBaseActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getActivityComponent().inject(this);
    }

    @Override
    protected void onClick() {
        // Takes the first storage path that differs from the current one and is available;
        // isStorageAvailable is waited on synchronously for each candidate. Only one dialog opens,
        // and with no other available path the click does nothing.
        StoragePath from = StoragePreference.currentPath(contentManager, settingsStore);
        for (StoragePath to : contentManager.getStoragePaths()) {
            if (!to.equals(from) && contentManager.isStorageAvailable(to).blockingGet()) {
                MoveContentDialogFragment.newInstance(from, to)
                        .show(((FragmentActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getSupportFragmentManager(), MoveContentDialogFragment.TAG);
                return;
            }
        }
    }
}
