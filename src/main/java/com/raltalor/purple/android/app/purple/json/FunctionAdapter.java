package com.raltalor.purple.android.app.purple.json;

import io.reactivex.functions.Function;


// Lets a Kotlin function be used where an Rx function is expected.
final class FunctionAdapter implements Function {
    /**
     * Every apply call goes to this wrapped function with the value passed on as is.
     */
    private final kotlin.jvm.functions.Function1 function;

    FunctionAdapter(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object t) {
        return this.function.invoke(t);
    }
}
