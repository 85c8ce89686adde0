package com.raltalor.purple.android.commons.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Helpers for action URLs, web URLs and content paths.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Fills the placeholder {packageName}, e.g. "market://details?id={packageName}".
     */
    public static String withPackageName(String url, String packageName) {
        return url.replace("{packageName}", packageName);
    }

    /**
     * A deep link whose scheme is the package name becomes a purple action URL. A null URI gives
     * an empty one.
     */
    public static Uri normalizeUri(Uri uri, String packageName) {
        if (uri == null) {
            return Uri.EMPTY;
        }
        return packageName.equalsIgnoreCase(uri.getScheme()) ? uri.buildUpon().scheme("purple").build() : uri;
    }

    /**
     * The URL itself when it asks to be opened outside the app (target=external), else null.
     */
    public static String getExternalUrl(Uri uri) {
        return "external".equalsIgnoreCase(getQueryParameter(uri, "target", null)) ? uri.toString() : null;
    }

    public static String getQueryParameter(Uri uri, String name, String defaultValue) {
        final String value = uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        return value != null ? value : defaultValue;
    }

    public static void appendParameters(Uri.Builder builder, Map<String, String> parameters) {
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * URLs that are never action URLs: empty, about:, javascript: and data: URLs.
     */
    public static boolean isIgnoredUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        final String scheme = Uri.parse(url).getScheme();
        return "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme);
    }

    public static boolean isWebScheme(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isLocalScheme(Uri uri) {
        final String scheme = uri.getScheme();
        return "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme);
    }

    /**
     * A content path without query and fragment, e.g. "a/b.html?x=1#top" gives "a/b.html".
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        final int query = url.indexOf('?');
        final int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The file name of a content URL relative to its store, e.g. "/thumbs/p1.jpg?v=2" gives
     * "thumbs/p1.jpg".
     */
    public static String toFileName(String url) {
        String path = normalizeUrl(url);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
