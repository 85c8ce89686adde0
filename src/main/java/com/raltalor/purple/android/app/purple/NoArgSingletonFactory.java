/*
 * Supplies AppSingleton from the argument-free PurpleModule.provideDefaultApp. With no inputs, the
 * factory keeps no state and one INSTANCE is shared.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppSingleton;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NoArgSingletonFactory implements Factory<AppSingleton> {
    private static final NoArgSingletonFactory INSTANCE = new NoArgSingletonFactory();

    @Override
    public AppSingleton get() {
        return provideSingleton();
    }

    public AppSingleton provideSingleton() {
        // Called on every get(). Whether the result is the same object each time depends on
        // provideDefaultApp, not on this factory.
        return Preconditions.checkNotNull(PurpleModule.provideDefaultApp(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NoArgSingletonFactory create() {
        return INSTANCE;
    }
}
