package com.raltalor.purple.android;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.f.e;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Mirrors each single-letter method of e with a named method that returns AppRequestOptions, so
 * call chains keep this type. The overrides below route the letters to the named methods.
 */
public final class AppRequestOptions extends e implements Cloneable {

    /**
     * Every override forwards to a named method, and every named method calls super, never this. A
     * named method that called this.a would recurse until the stack overflows.
     */
    @Override
    public e a(float f) {
        return sizeMultiplier(f);
    }

    /**
     * The int overloads a, b and c map to timeout, placeholderResource and fallbackResource. Their
     * signatures match, so swapping a letter still compiles but changes the meaning.
     */
    @Override
    public e a(int i) {
        return timeout(i);
    }

    @Override
    public e a(int width, int height) {
        return override(width, height);
    }

    @Override
    public e a(Priority priority) {
        return priority(priority);
    }

    @Override
    public e a(e options) {
        return apply(options);
    }

    @Override
    public e a(DecodeFormat decodeFormat) {
        return format(decodeFormat);
    }

    @Override
    public e a(com.bumptech.glide.load.e option, Object value) {
        return set(option, value);
    }

    @Override
    public e a(i transformation) {
        return transformBitmap(transformation);
    }

    @Override
    public e a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    /**
     * a(boolean) and b(boolean) likewise share a signature: a is skipMemoryCache and b is
     * isCacheable.
     */
    @Override
    public e a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public e b() {
        return copy();
    }

    @Override
    public e b(int i) {
        return placeholderResource(i);
    }

    @Override
    public e b(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public e b(com.bumptech.glide.load.b.i strategy) {
        return transform(strategy);
    }

    @Override
    public e b(d option) {
        return setEncodeOption(option);
    }

    @Override
    public e b(Class decodeClass) {
        return decodeType(decodeClass);
    }

    @Override
    public e b(boolean cacheable) {
        return isCacheable(cacheable);
    }

    @Override
    public e c(int i) {
        return fallbackResource(i);
    }

    @Override
    public e c(Drawable drawable) {
        return fallback(drawable);
    }

    /**
     * Clones through copy() rather than Object.clone, so CloneNotSupportedException is never
     * thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public e d(Drawable drawable) {
        return error(drawable);
    }

    @Override
    public e e() {
        return centerCrop();
    }

    @Override
    public e f() {
        return fitCenter();
    }

    @Override
    public e g() {
        return centerInside();
    }

    @Override
    public e h() {
        return circleCrop();
    }

    @Override
    public e i() {
        return optionalCenterCrop();
    }

    @Override
    public e j() {
        return disallowHardware();
    }

    @Override
    public e k() {
        return dontTransform();
    }

    /**
     * Each cast assumes the superclass returns an AppRequestOptions. Any other runtime type makes
     * it throw ClassCastException.
     */
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.a(skipMemoryCache);
    }

    public final AppRequestOptions transform(com.bumptech.glide.load.b.i transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public final AppRequestOptions placeholder(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.b(placeholderDrawable);
    }

    public final AppRequestOptions timeout(int timeout) {
        return (AppRequestOptions) super.a(timeout);
    }

    public final AppRequestOptions fallback(Drawable drawable) {
        return (AppRequestOptions) super.c(drawable);
    }

    public final AppRequestOptions placeholderResource(int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    public final AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.d(drawable);
    }

    public final AppRequestOptions fallbackResource(int resourceId) {
        return (AppRequestOptions) super.c(resourceId);
    }

    public final AppRequestOptions isCacheable(boolean isCacheable) {
        return (AppRequestOptions) super.b(isCacheable);
    }

    public final AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public final AppRequestOptions setEncodeOption(d option) {
        return (AppRequestOptions) super.b(option);
    }

    public final AppRequestOptions copy() {
        return (AppRequestOptions) super.b();
    }

    /**
     * The type parameter ties value to option at compile time. The raw override a(option, Object)
     * above skips that check for callers typed as e.
     */
    public final <T> AppRequestOptions set(com.bumptech.glide.load.e<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public final AppRequestOptions decodeType(Class<?> decodeClass) {
        return (AppRequestOptions) super.b(decodeClass);
    }

    public final AppRequestOptions format(DecodeFormat format) {
        return (AppRequestOptions) super.a(format);
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.h();
    }

    /**
     * Takes i<Bitmap> and calls super.a, while transform takes the other i type and calls super.b,
     * so the two are not interchangeable.
     */
    public final AppRequestOptions transformBitmap(i<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.i();
    }

    public final AppRequestOptions apply(e other) {
        return (AppRequestOptions) super.a(other);
    }

    public final AppRequestOptions disallowHardware() {
        return (AppRequestOptions) super.j();
    }

    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.k();
    }
}
