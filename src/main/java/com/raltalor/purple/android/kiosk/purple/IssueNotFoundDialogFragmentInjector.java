/*
 * Holds a KioskManagerImpl Provider and offers a static helper that writes a given
 * KioskManagerImpl into an IssueNotFoundDialogFragment's presenter field.
 */
package com.raltalor.purple.android.kiosk.purple;

import javax.inject.Provider;

public final class IssueNotFoundDialogFragmentInjector {
    private final Provider<KioskManagerImpl> presenterProvider;

    public IssueNotFoundDialogFragmentInjector(Provider<KioskManagerImpl> provider) {
        this.presenterProvider = provider;
    }

    public static void injectPresenter(IssueNotFoundDialogFragment issueNotFoundDialogFragment, KioskManagerImpl kioskManagerImpl) {
        issueNotFoundDialogFragment.presenter = kioskManagerImpl;
    }
}
