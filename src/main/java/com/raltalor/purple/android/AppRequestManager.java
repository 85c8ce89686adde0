/*
 * A Glide RequestManager whose request builders come out as AppRequestBuilder and whose stored
 * options are kept as AppRequestOptions. The overrides of as, load(String) and
 * applyDefaultRequestOptions forward to named methods (asType, loadString, applyDefaultOptions),
 * and only those named methods call super, so no override calls itself. setRequestOptions converts
 * any plain RequestOptions before storing it, so options chains on this manager keep the
 * AppRequestOptions type.
 */
package com.raltalor.purple.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    @Override
    public RequestBuilder as(Class resourceClass) {
        // asType builds the builder directly instead of calling super.as, so every builder created
        // through as(Class) is an AppRequestBuilder.
        return asType(resourceClass);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String model) {
        return loadString(model);
    }

    @Override
    public AppRequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        return applyDefaultOptions(requestOptions);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder(this.glide, this, (Class) resourceClass, this.context);
    }

    public AppRequestManager applyDefaultOptions(RequestOptions requestOptions) {
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        // The cast relies on super.asBitmap creating its builder through the overridden as(Class),
        // which returns an AppRequestBuilder.
        return (AppRequestBuilder) super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    public AppRequestBuilder<Drawable> loadString(String model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // A plain RequestOptions is copied into a fresh AppRequestOptions through apply, while
            // an AppRequestOptions instance is stored as it is.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }
}
