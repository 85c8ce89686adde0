package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;
import android.support.v4.util.Pair;

import io.reactivex.functions.Function;

import java.io.File;

/**
 * Turns a loaded dynamic resource (original URL, local file) into the file URL to show, keeping the
 * original URL's query.
 */
public final class UrlExtractor implements Function<Pair<String, File>, String> {

    public static final UrlExtractor INSTANCE = new UrlExtractor();

    private UrlExtractor() {
    }

    @Override
    public String apply(Pair<String, File> resource) {
        String query = Uri.parse(resource.first).getEncodedQuery();
        Uri file = Uri.fromFile(resource.second);
        return query == null ? file.toString() : file.buildUpon().encodedQuery(query).build().toString();
    }
}
