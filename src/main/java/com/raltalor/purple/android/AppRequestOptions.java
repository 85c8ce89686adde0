/*
 * Glide request options whose chained calls keep returning AppRequestOptions. Each @Override maps
 * a standard RequestOptions name to a named final method, and only the named methods call super
 * and cast the result, so an override never reaches itself. AppRequestManager stores its options
 * as instances of this class. Both the class and its named methods are final, so this routing
 * can't be changed by a subclass.
 */
package com.raltalor.purple.android;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Mirrors the methods of RequestOptions with named methods that return AppRequestOptions, so call
 * chains keep this type. The overrides below route the other names to the named methods.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return transformBitmap(transformation);
    }

    @Override
    public AppRequestOptions placeholder(int i) {
        return placeholderResource(i);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Overloads are chosen by static type: strategy is a DiskCacheStrategy, so this reaches
        // transform(DiskCacheStrategy), which calls super.diskCacheStrategy, not the
        // Transformation<Bitmap> override above.
        return transform(strategy);
    }

    @Override
    public AppRequestOptions signature(Key option) {
        // The key reaches super.signature through setEncodeOption, which makes it part of what
        // identifies the request in the cache.
        return setEncodeOption(option);
    }

    @Override
    public AppRequestOptions decode(Class decodeClass) {
        return decodeType(decodeClass);
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean cacheable) {
        // The flag is passed on unchanged, so onlyRetrieveFromCache(true) ends as
        // super.onlyRetrieveFromCache(true).
        return isCacheable(cacheable);
    }

    @Override
    public AppRequestOptions fallback(int i) {
        return fallbackResource(i);
    }

    /**
     * Clones through copy(), so CloneNotSupportedException is never thrown here.
     */
    @Override
    public AppRequestOptions clone() {
        return copy();
    }

    @Override
    public AppRequestOptions disallowHardwareConfig() {
        // Forwards to disallowHardware, which is the method that calls
        // super.disallowHardwareConfig.
        return disallowHardware();
    }

    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Each cast in the named methods relies on the super method returning this options object
        // or a copy of it, both of which are AppRequestOptions.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public final AppRequestOptions transform(DiskCacheStrategy transformation) {
        // Only sets the disk cache strategy, through super.diskCacheStrategy; it is the target of
        // the diskCacheStrategy override.
        return (AppRequestOptions) super.diskCacheStrategy(transformation);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions placeholder(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.placeholder(placeholderDrawable);
    }

    public final AppRequestOptions timeout(int timeout) {
        return (AppRequestOptions) super.timeout(timeout);
    }

    public final AppRequestOptions fallback(Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    public final AppRequestOptions placeholderResource(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    public final AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    public final AppRequestOptions fallbackResource(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    public final AppRequestOptions isCacheable(boolean isCacheable) {
        // Passing true limits the load to what is already cached.
        return (AppRequestOptions) super.onlyRetrieveFromCache(isCacheable);
    }

    public final AppRequestOptions override(int width, int height) {
        // Width and height are the target size in pixels that the resource is loaded at.
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions setEncodeOption(Key option) {
        return (AppRequestOptions) super.signature(option);
    }

    public final AppRequestOptions copy() {
        // The cast holds because cloning keeps the runtime class, so the copy is an
        // AppRequestOptions as well.
        return (AppRequestOptions) super.clone();
    }

    public final <T> AppRequestOptions set(Option<T> option, T value) {
        // The shared type parameter T makes the compiler check that the value matches the option's
        // declared type.
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions decodeType(Class<?> decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    public final AppRequestOptions format(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    /**
     * Takes a Transformation<Bitmap>, while transform above takes a DiskCacheStrategy, so the two
     * are not interchangeable.
     */
    public final AppRequestOptions transformBitmap(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public final AppRequestOptions apply(BaseRequestOptions<?> other) {
        // Copies the settings made on other onto this object; AppRequestManager uses it to turn a
        // plain RequestOptions into an AppRequestOptions.
        return (AppRequestOptions) super.apply(other);
    }

    public final AppRequestOptions disallowHardware() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }
}
