/*
 * Supplies the de.psdev.asyncotto EventBus from PurpleModule.provideEventBus, which takes no
 * arguments, so the factory has no state.
 */
package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LicensesFactory implements Factory<de.psdev.asyncotto.EventBus> {
    /**
     * The factory is stateless, so create() hands out this one shared factory instead of
     * allocating a new one.
     */
    private static final LicensesFactory INSTANCE = new LicensesFactory();

    @Override
    public de.psdev.asyncotto.EventBus get() {
        return provideLicenses();
    }

    public de.psdev.asyncotto.EventBus provideLicenses() {
        return Preconditions.checkNotNull(PurpleModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LicensesFactory create() {
        return INSTANCE;
    }
}
