/*
 * Lets a plain function observe LiveData for the lifetime of a LifecycleOwner.
 */
package com.raltalor.purple.android.commons.ext;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LiveDataExtKt {

    public static final <T> void observeWith(final LiveData<T> liveData,
                                             final LifecycleOwner lifecycleOwner,
                                             final Function1<? super T, Unit> observer) {
        // The anonymous Observer forwards each change to the function, so delivery follows the
        // owner's lifecycle.
        liveData.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public final void onChanged(final T value) {
                observer.invoke(value);
            }
        });
    }
}
