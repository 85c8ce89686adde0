package com.raltalor.purple.android.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device facts, formatting and progress helpers.
 */
public final class DeviceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceUtils.class);

    /**
     * Share of the whole progress bar taken by the download; post-processing fills the rest.
     */
    private static final int DOWNLOAD_SHARE = 90;

    private DeviceUtils() {
    }

    /**
     * Places the percent of one phase on a single bar: the download takes 0-90, post-processing
     * 90-100. For example 50% downloaded gives 45 and 50% post-processed gives 95.
     */
    public static int scaleProgress(int percent, boolean download) {
        final int p = Math.max(0, Math.min(100, percent));
        return download ? p * DOWNLOAD_SHARE / 100 : DOWNLOAD_SHARE + p * (100 - DOWNLOAD_SHARE) / 100;
    }

    /**
     * Human readable size, e.g. 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        final int exp = Math.min(4, (int) (Math.log(bytes) / Math.log(1024)));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGT".charAt(exp - 1));
    }

    /**
     * Line breaks of a text become HTML breaks, so templates and values render as written.
     */
    public static String formatText(String text) {
        return text == null ? null : text.replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A scrolling toolbar needs room, so it is offered on phones only.
     */
    public static boolean isToolbarScrollingSupported(Context context) {
        return !isTablet(context);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Language code of the current configuration, e.g. "de".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The variant of an image for the screen density ("name@3x.png", "name@2x.png"), from the
     * density of the screen downwards, else the file itself. A null file gives null.
     */
    public static File resolveFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        final String base = dot < 0 ? name : name.substring(0, dot);
        final String ext = dot < 0 ? "" : name.substring(dot);
        final int scale = Math.min(3, Math.round(context.getResources().getDisplayMetrics().density));
        for (int s = scale; s >= 2; s--) {
            final File variant = new File(file.getParentFile(), base + "@" + s + "x" + ext);
            if (variant.exists()) {
                return variant;
            }
        }
        return file;
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Must run before the content is set: asks for activity transitions where available.
     */
    public static void prepareActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
    }

    public static void logDeviceInfo(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        LOG.info("Device: {} {} (Android {}, API {}), screen {}x{} px, density {}, tablet {}", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, metrics.widthPixels, metrics.heightPixels, metrics.density,
                isTablet(context));
    }
}
