/*
 * Lets Kotlin lambdas be passed where RxJava expects a Consumer; accept calls invoke with the item
 * and discards any result.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

// Adapts a Kotlin function to an RxJava consumer.
final class FunctionConsumer<T> implements Consumer<T> {
    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(T t) {
        this.function.invoke(t);
    }
}
