/*
 * Adapts a Kotlin Function1 to an RxJava Consumer: each accepted value goes to the function and
 * its result is dropped.
 */
package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

final class FunctionConsumer implements Consumer {

    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object t) {
        function.invoke(t);
    }
}
