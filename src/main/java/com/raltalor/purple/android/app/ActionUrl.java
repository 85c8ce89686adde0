/*
 * Pairs a Uri with a map of parameters; both are stored and returned as given.
 */
package com.raltalor.purple.android.app;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * An action URL with the parameters that came along with it.
 */
public class ActionUrl {

    private final Uri uri;

    private final Map<String, String> parameters;

    public ActionUrl(Uri uri) {
        // Without parameters the map is an empty one that cannot be modified.
        this(uri, Collections.<String, String>emptyMap());
    }

    public ActionUrl(Uri uri, Map<String, String> parameters) {
        this.uri = uri;
        this.parameters = parameters;
    }

    public Uri getUri() {
        return uri;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // String.valueOf prints null for a missing uri instead of throwing.
        return String.valueOf(uri);
    }
}
