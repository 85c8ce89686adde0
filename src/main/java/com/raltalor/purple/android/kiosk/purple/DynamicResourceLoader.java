package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.util.Pair;

import com.raltalor.purple.android.app.FontLoader;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class takes a URL with the scheme <code>resource://dynamic/</code>, extracts the resource name
 * located after this prefix and tries to load it using the {@link FontLoader}.
 * The resulting pair consists of the original url and the loaded file.
 */
public class DynamicResourceLoader implements Function {

    private static final Pattern URL_PATTERN = Pattern.compile("resource://dynamic/(.*?)(\\?.*)?");

    private final FontLoader resourceLoader;

    public DynamicResourceLoader(FontLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public io.reactivex.Observable<Pair<String, File>> resolve(String url) {
        Matcher matcher = URL_PATTERN.matcher(url);

        if (matcher.matches()) {
            String resourceName = matcher.group(1);
            return resourceLoader.downloadFont(resourceName).map(file -> Pair.create(url, file));
        }

        // URLs that do not match give an empty stream, not an error.
        return io.reactivex.Observable.empty();
    }

    @Override
    public Object apply(Object o) throws Exception {
        // Input that is not a String throws ClassCastException.
        return resolve((String) o);
    }
}
