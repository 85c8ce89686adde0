package com.raltalor.purple.android.commons.net;

import android.net.Uri;

public final class UriHelper {

    private UriHelper() {
    }

    /**
     * Percent-encodes the characters a URI may not hold (e.g. spaces), keeping its structure and
     * any existing escapes.
     */
    public static String encode(String uri) {
        return Uri.encode(uri, ":/?#[]@!$&'()*+,;=%");
    }
}
