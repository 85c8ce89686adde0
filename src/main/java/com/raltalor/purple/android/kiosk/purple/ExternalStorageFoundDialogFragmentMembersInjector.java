/*
 * Writes dependencies into ExternalStorageFoundDialogFragment's public fields through three static
 * setters, one per field. The constructor only keeps one Provider per dependency; the static
 * methods take ready values and assign them directly.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.kiosk.KioskSettings;

import javax.inject.Provider;

public final class ExternalStorageFoundDialogFragmentMembersInjector {

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<KioskSettings> issueContentManagerProvider;

    private final Provider<SettingsStore> settingsManagerProvider;

    /**
     * Keeps the providers only; no fragment is touched until a static inject method is called.
     */
    public ExternalStorageFoundDialogFragmentMembersInjector(Provider<ActionUrlManager> actionUrlManagerProvider, Provider<KioskSettings> issueContentManagerProvider, Provider<SettingsStore> settingsManagerProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    /**
     * Overwrites the field unconditionally, so a second call replaces the earlier value.
     */
    public static void injectActionUrlManager(ExternalStorageFoundDialogFragment fragment, ActionUrlManager actionUrlManager) {
        fragment.actionUrlManager = actionUrlManager;
    }

    public static void injectIssueContentManager(ExternalStorageFoundDialogFragment fragment, KioskSettings issueContentManager) {
        fragment.issueContentManager = issueContentManager;
    }

    public static void injectSettingsManager(ExternalStorageFoundDialogFragment fragment, SettingsStore settingsManager) {
        fragment.settingsManager = settingsManager;
    }
}
