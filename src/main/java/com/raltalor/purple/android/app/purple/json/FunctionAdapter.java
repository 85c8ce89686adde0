package com.raltalor.purple.android.app.purple.json;

import io.reactivex.d.h;

import kotlin.i;

// Lets a Kotlin function be used where an Rx function is expected.
@i
final class FunctionAdapter implements h {
    /**
     * Every apply call goes to this wrapped function with the value passed on as is.
     */
    private final kotlin.c.a.b_2 function;

    FunctionAdapter(kotlin.c.a.b_2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object t) {
        return this.function.a(t);
    }
}
