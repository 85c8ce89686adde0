package com.raltalor.purple.storytellingengine.android.util;

import android.net.Uri;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.FileNotFoundException;

/** Tells web, local and action links apart and resolves bundle-relative links to files. */
public final class LinkResolver {

    private LinkResolver() {
    }

    public static boolean isWebUrl(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isWebUrl(String url) {
        return url != null && isWebUrl(Uri.parse(url));
    }

    /** A file link, or a relative link into the bundle. */
    public static boolean isLocalUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "file".equalsIgnoreCase(scheme);
    }

    /** Whether the text has a scheme, like "file:" or "http:". */
    public static boolean isUri(String path) {
        return path != null && Uri.parse(path).getScheme() != null;
    }

    /** A file URL or a plain path. */
    public static boolean isLocalFile(String url) {
        return url != null && (!isUri(url) || "file".equalsIgnoreCase(Uri.parse(url).getScheme()));
    }

    /** The file system path of a file URL or plain path. */
    public static String getAbsolutePath(String url) {
        return isUri(url) ? Uri.parse(url).getPath() : url;
    }

    /** Links the in-app browser can show. */
    public static boolean isSupportedLink(Uri uri) {
        return isWebUrl(uri) || isLocalUrl(uri.toString());
    }

    /**
     * A relative link as a file URL in the bundle, or null if the bundle lacks it. Links with a scheme
     * are returned as they are.
     */
    public static String resolveUri(StorytellingContent content, Uri uri, boolean fileUrl) {
        if (uri.getScheme() != null) {
            return uri.toString();
        }
        return resolveLocalFile(content, uri, fileUrl);
    }

    public static String resolveLocalFile(StorytellingContent content, Uri uri, boolean fileUrl) {
        String path = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : uri.getEncodedPath();
        if (path == null || content == null || !content.exists(Uri.decode(path))) {
            return "file".equalsIgnoreCase(uri.getScheme()) ? uri.toString() : null;
        }
        try {
            String resolved = content.resolvePath(Uri.decode(path));
            String query = uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "";
            String fragment = uri.getEncodedFragment() != null ? "#" + uri.getEncodedFragment() : "";
            return (fileUrl ? "file://" + resolved : resolved) + query + fragment;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
