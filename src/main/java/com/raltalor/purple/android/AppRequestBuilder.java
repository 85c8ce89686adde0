package com.raltalor.purple.android;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Named counterparts of the methods of RequestBuilder, each returning AppRequestBuilder so chains
 * keep this type. The named methods call super so they don't recurse into the overrides.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public AppRequestBuilder<TranscodeType> load(String model) {
        return loadString(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return copy();
    }

    /**
     * Package-private, so only code in this package, such as AppRequestManager.asType, can build
     * one.
     */
    AppRequestBuilder(Class<TranscodeType> clazz, RequestBuilder<?> other) {
        super(clazz, other);
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> clazz, Context context) {
        super(glide, requestManager, clazz, context);
    }

    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> e) {
        return (AppRequestBuilder) super.apply(e);
    }

    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.listener(requestListener);
    }

    /**
     * Overloads are picked by static type. Here model is an Object, so a String still reaches
     * super.load(Object); only loadString reaches super.load(String).
     */
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> copy() {
        return (AppRequestBuilder) super.clone();
    }
}
