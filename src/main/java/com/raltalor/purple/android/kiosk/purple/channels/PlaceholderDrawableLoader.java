/*
 * Provides the channel placeholder image as a one-item Observable. It returns the cached drawable
 * when one is present and otherwise decodes a PNG found through FontLoader and DeviceUtils. A
 * missing file yields a transparent drawable, which is cached just like a decoded bitmap. Any
 * thrown error also yields the transparent drawable but is not cached, so the next call tries the
 * file again.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.commons.util.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderDrawableLoader {

    private static final Logger logger = LoggerFactory.getLogger(PlaceholderDrawableLoader.class);
    /**
     * Static, so every instance and every fallback path hands out this same object.
     */
    private static final ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
    private final FontLoader appResourcesManager;
    private Drawable cachedDrawable;

    public PlaceholderDrawableLoader(final FontLoader appResourcesManager) {
        this.appResourcesManager = appResourcesManager;
    }

    public Observable<Drawable> loadPlaceholder(final Context context) {
        // take(1) stops after the cached drawable, so the file is not read when one exists.
        return getCachedDrawable().concatWith(loadFromFile(context)).take(1);
    }

    private Observable<Drawable> getCachedDrawable() {
        if (cachedDrawable != null) {
            return Observable.just(cachedDrawable);
        }
        return Observable.empty();
    }

    private Observable<Drawable> loadFromFile(final Context context) {
        return Observable.fromCallable(new Callable<Drawable>() {

            @Override
            public Drawable call() throws Exception {
                final File placeholderFile = DeviceUtils.resolveFile(context, appResourcesManager.getFontFile("channel_placeholder.png"));
                if (placeholderFile != null) {
                    final Bitmap placeholderBitmap = BitmapFactory.decodeFile(placeholderFile.toString());
                    return new BitmapDrawable(context.getResources(), placeholderBitmap);
                }
                return emptyDrawable;
            }

        }).doOnNext(new Consumer<Drawable>() {

            @Override
            public void accept(final Drawable drawable) {
                // Runs only for values from the callable, never for the onErrorResumeNext
                // fallback.
                cachedDrawable = drawable;
            }

        }).onErrorResumeNext(Observable.<Drawable>just(emptyDrawable));
    }

}
