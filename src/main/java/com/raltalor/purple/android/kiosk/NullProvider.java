/*
 * A Provider whose get always returns null, built through the generic factory of.
 */
package com.raltalor.purple.android.kiosk;

import javax.inject.Provider;

class NullProvider<T> implements Provider<T> {

    public static <T> Provider<T> of() {
        return new NullProvider<>();
    }

    @Override
    public T get() {
        return null;
    }
}
