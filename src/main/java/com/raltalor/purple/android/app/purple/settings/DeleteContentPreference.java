/*
 * Injects its managers when attached, then on click opens the delete dialog for the storage path
 * currently chosen in settings.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.content.ContentManager;

/** Deletes all content of the chosen storage, after confirmation. */
public class DeleteContentPreference extends Preference {

    public ContentManager contentManager;
    public SettingsStore settingsStore;

    public DeleteContentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttached() {
        // The preference's context is unwrapped to its activity, which must be a
        // PurpleBaseActivity; until this runs, contentManager and settingsStore are null.
        super.onAttached();
        ((PurpleBaseActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getActivityComponent().inject(this);
    }

    @Override
    protected void onClick() {
        // The dialog is shown on the hosting activity's fragment manager under its TAG.
        DeleteContentDialogFragment.Companion.newInstance(StoragePreference.currentPath(contentManager, settingsStore))
                .show(((FragmentActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getSupportFragmentManager(), DeleteContentDialogFragment.TAG);
    }
}
