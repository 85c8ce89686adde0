package com.raltalor.purple.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.j;

/**
 * Returns AppRequestBuilder and AppRequestOptions where the superclass would return its own types.
 */
public class AppRequestManager extends j {
    @Override
    public i a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public i a(String model) {
        return loadString(model);
    }

    @Override
    public j b(e requestOptions) {
        return applyDefaultOptions(requestOptions);
    }

    @Override
    public i f() {
        return asBitmap();
    }

    @Override
    public i g() {
        return asDrawable();
    }

    public AppRequestManager(e_2 glide, h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Constructs the builder directly, so this path always yields an AppRequestBuilder without a
     * cast.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder(this.a, this, (Class) resourceClass, this.b);
    }

    public AppRequestManager applyDefaultOptions(e requestOptions) {
        return (AppRequestManager) super.b(requestOptions);
    }

    /**
     * The cast holds only if the superclass result is an AppRequestBuilder. Otherwise it throws
     * ClassCastException.
     */
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder) super.f();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.g();
    }

    public AppRequestBuilder<Drawable> loadString(String model) {
        return (AppRequestBuilder) super.a(model);
    }

    /**
     * Only an AppRequestOptions is ever passed up. Any other options object, and null, takes the
     * else branch and is applied onto a fresh AppRequestOptions first.
     */
    @Override
    protected void a(e requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().apply(requestOptions));
        }
    }
}
