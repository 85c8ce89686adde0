/*
 * A preference row for the storage that receives new content. Once attached, it injects its
 * collaborators and shows the current storage's second text line as its summary. A click lists
 * every storage path in a dialog, stores the picked id under pref_settings_default_storage and
 * refreshes the summary. currentPath is static and takes its collaborators as arguments, so it
 * works without an attached preference.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.StoragePath;

import java.util.List;

/** The storage new content goes to, with the use of each storage; a click chooses another. */
public class StoragePreference extends Preference {

    public ContentManager contentManager;
    public SettingsStore settingsStore;

    public StoragePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The chosen storage, else the first one (internal). */
    static StoragePath currentPath(ContentManager contentManager, SettingsStore settingsStore) {
        // A null stored id equals no path id. So when nothing is stored, or the stored id's
        // storage is gone, the loop falls through to the first path.
        String id = settingsStore.getStringById(AppResources.string.pref_settings_default_storage, null);
        List<StoragePath> paths = contentManager.getStoragePaths();
        for (StoragePath path : paths) {
            if (path.getId().equals(id)) {
                return path;
            }
        }
        return paths.get(0);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        ((PurpleBaseActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getActivityComponent().inject(this);
        updateSummary();
    }

    private void updateSummary() {
        StoragesAdapter adapter = new StoragesAdapter(getContext(), contentManager);
        adapter.add(currentPath(contentManager, settingsStore));
        // Renders the current path through the same adapter row the dialog uses, inside a
        // throwaway parent, and copies that row's text2. This keeps the summary and the dialog in
        // one wording.
        setSummary(((android.widget.TextView) adapter.getView(0, null, new android.widget.FrameLayout(getContext())).findViewById(AppResources.id.text2)).getText());
    }

    @Override
    protected void onClick() {
        final StoragesAdapter adapter = new StoragesAdapter(getContext(), contentManager);
        adapter.addAll(contentManager.getStoragePaths());
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setAdapter(adapter, (dialog, which) -> {
                    settingsStore.putStringById(AppResources.string.pref_settings_default_storage, adapter.getItem(which).getId());
                    updateSummary();
                })
                .show();
    }
}
