package com.raltalor.purple.android;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.d;
import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.j;

/**
 * Named counterparts of the single-letter methods of i, each returning AppRequestBuilder so chains
 * keep this type. The named methods call super so they don't recurse into the overrides.
 */
public class AppRequestBuilder<TranscodeType> extends i<TranscodeType> implements Cloneable {
    @Override
    public i a(d requestListener) {
        return listener(requestListener);
    }

    @Override
    public i a(e options) {
        return apply(options);
    }

    @Override
    public i a(Object model) {
        return load(model);
    }

    @Override
    public i a(String model) {
        return loadString(model);
    }

    @Override
    public i b() {
        return copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Package-private, so only code in this package, such as AppRequestManager.asType, can build
     * one.
     */
    AppRequestBuilder(Class<TranscodeType> clazz, i<?> other) {
        super(clazz, other);
    }

    AppRequestBuilder(e_2 glide, j requestManager, Class<TranscodeType> clazz, Context context) {
        super(glide, requestManager, clazz, context);
    }

    public AppRequestBuilder<TranscodeType> apply(e e) {
        return (AppRequestBuilder) super.a(e);
    }

    public AppRequestBuilder<TranscodeType> listener(d<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.a((d) requestListener);
    }

    /**
     * Overloads are picked by static type. load with a String argument still reaches
     * super.a(Object); only loadString reaches super.a(String).
     */
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.a(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder) super.a(model);
    }

    public AppRequestBuilder<TranscodeType> copy() {
        return (AppRequestBuilder) super.b();
    }
}
