/*
 * Derives the KioskManager from a KioskContext. get() resolves the context provider and hands the
 * value to PurpleModule.provideKioskManager, rejecting a null result.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskManagerFactory implements Factory<KioskManager> {
    private final javax.inject.Provider<KioskContext> kioskItems;

    public KioskManagerFactory(final javax.inject.Provider<KioskContext> kioskItems) {
        this.kioskItems = kioskItems;
    }

    @Override
    public KioskManager get() {
        return provideKioskManager();
    }

    public KioskManager provideKioskManager() {
        // The context is resolved per call, so the manager is built from whatever instance that
        // provider returns at that time.
        return Preconditions.checkNotNull(PurpleModule.provideKioskManager(kioskItems.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static KioskManagerFactory create(final javax.inject.Provider<KioskContext> kioskItems) {
        return new KioskManagerFactory(kioskItems);
    }
}
