/*
 * Supplies AppHelper by resolving the DeviceIdProvider and passing it to
 * PurpleModule.provideAppHelper. DeviceIdProvider is in this same package, so it needs no import.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ItemFactory implements Factory<AppHelper> {
    private final javax.inject.Provider<DeviceIdProvider> source;

    public ItemFactory(final javax.inject.Provider<DeviceIdProvider> source) {
        this.source = source;
    }

    @Override
    public AppHelper get() {
        return provideItem();
    }

    public AppHelper provideItem() {
        // Each call resolves source anew. A null helper throws NullPointerException.
        return Preconditions.checkNotNull(PurpleModule.provideAppHelper(source.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ItemFactory create(final javax.inject.Provider<DeviceIdProvider> source) {
        return new ItemFactory(source);
    }
}
