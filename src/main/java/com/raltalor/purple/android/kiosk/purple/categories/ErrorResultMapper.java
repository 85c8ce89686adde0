/*
 * A singleton RxJava Function, used raw, that turns a Throwable into a CategoriesResult with null
 * categories and that error; getCategories uses it as its onErrorReturn fallback.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import io.reactivex.functions.Function;

final class ErrorResultMapper<T, R> implements Function
{
    public static final ErrorResultMapper INSTANCE;

    static
    {
        INSTANCE = new ErrorResultMapper();
    }

    @Override
    public Object apply(final Object o)
    {
        // The cast assumes that every input is a Throwable, which holds when the function is used
        // with onErrorReturn.
        return this.toErrorResult((Throwable)o);
    }

    public final CategoriesResult toErrorResult(final Throwable error)
    {
        return new CategoriesResult(null, error);
    }
}
