/*
 * Adapts an initialization callback to a raw RxJava Consumer for error signals. The accepted
 * object is cast to Throwable and passed to onError, so any other object type throws
 * ClassCastException.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;

import io.reactivex.functions.Consumer;

final class ErrorCallback implements Consumer {

    private final Initializer.Callback callback;

    private ErrorCallback(Initializer.Callback callback) {
        this.callback = callback;
    }

    static Consumer create(Initializer.Callback callback) {
        return new ErrorCallback(callback);
    }

    @Override
    public void accept(Object throwable) {
        this.callback.onError((Throwable)throwable);
    }

}
