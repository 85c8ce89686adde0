/*
 * Creates a MoveContentProgressDialogViewModel for Dagger from a ContentManager provider and a
 * KioskManager provider. Each get call asks both providers again and builds a new view model.
 * Whether the two managers are shared between view models therefore depends only on how those
 * providers are scoped.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoveContentProgressDialogViewModelFactory implements Factory<MoveContentProgressDialogViewModel> {
    private final Provider<ContentManager> contentManagerProvider;
    private final Provider<KioskManager> kioskManagerProvider;

    public MoveContentProgressDialogViewModelFactory(Provider<ContentManager> contentManagerProvider, Provider<KioskManager> kioskManagerProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.kioskManagerProvider = kioskManagerProvider;
    }

    @Override
    public MoveContentProgressDialogViewModel get() {
        return new MoveContentProgressDialogViewModel(contentManagerProvider.get(), kioskManagerProvider.get());
    }
}
