/*
 * Keeps a KioskManagerImpl Provider and offers a static helper that assigns a given
 * KioskManagerImpl to a LoadFailedDialogFragment's presenter field.
 */
package com.raltalor.purple.android.kiosk.purple;

import javax.inject.Provider;

public final class LoadFailedDialogFragmentInjector {
    private final Provider<KioskManagerImpl> presenterProvider;

    public LoadFailedDialogFragmentInjector(Provider<KioskManagerImpl> provider) {
        this.presenterProvider = provider;
    }

    public static void injectPresenter(LoadFailedDialogFragment loadFailedDialogFragment, KioskManagerImpl kioskManagerImpl) {
        loadFailedDialogFragment.presenter = kioskManagerImpl;
    }
}
