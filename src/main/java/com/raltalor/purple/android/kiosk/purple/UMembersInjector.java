/*
 * Holds providers for the kiosk manager and the kiosk context; its two static methods write the
 * given instances straight into a DeleteIssueDialogFragment's issueManager and kioskComponent
 * fields, which therefore must be visible from this package.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.DeleteIssueDialogFragment;

import javax.inject.Provider;

public final class UMembersInjector {

    private final Provider<KioskManagerImpl> kioskProvider;

    private final Provider<KioskContext> kioskConfigProvider;

    public UMembersInjector(Provider<KioskManagerImpl> kioskProvider, Provider<KioskContext> kioskConfigProvider) {
        this.kioskProvider = kioskProvider;
        this.kioskConfigProvider = kioskConfigProvider;
    }

    public static void injectKioskManager(DeleteIssueDialogFragment instance, KioskManagerImpl kioskManager) {
        instance.issueManager = kioskManager;
    }

    public static void injectKioskConfig(DeleteIssueDialogFragment instance, KioskContext kioskConfig) {
        instance.kioskComponent = kioskConfig;
    }

}
