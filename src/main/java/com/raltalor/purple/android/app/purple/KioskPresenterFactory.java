/*
 * Produces a KioskPurchasesManager, not a presenter type. It is built by
 * PurpleModule.provideKioskPurchasesManager from a KioskContext resolved on each get().
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskPresenterFactory implements Factory<KioskPurchasesManager> {
    private final javax.inject.Provider<KioskContext> kioskItems;

    public KioskPresenterFactory(final javax.inject.Provider<KioskContext> kioskItems) {
        this.kioskItems = kioskItems;
    }

    @Override
    public KioskPurchasesManager get() {
        return provideKioskPresenter();
    }

    public KioskPurchasesManager provideKioskPresenter() {
        // kioskItems holds a KioskContext provider. A null purchases manager throws
        // NullPointerException with the message.
        return Preconditions.checkNotNull(PurpleModule.provideKioskPurchasesManager(kioskItems.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static KioskPresenterFactory create(final javax.inject.Provider<KioskContext> kioskItems) {
        return new KioskPresenterFactory(kioskItems);
    }
}
