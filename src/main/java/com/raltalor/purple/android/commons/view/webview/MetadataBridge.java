/*
 * Answers metadata lookups from page JavaScript. Values put through putMetadata take precedence;
 * keys that were never put fall back to an optional MetadataManager, and otherwise the result is
 * null.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.app.metadata.MetadataManager;

import java.util.HashMap;
import java.util.Map;

public class MetadataBridge {

    private MetadataManager fallbackProvider;

    private final Map<String, String> metadata;

    public MetadataBridge() {
        this(null);
    }

    public MetadataBridge(MetadataManager fallbackProvider) {
        this.fallbackProvider = fallbackProvider;
        metadata = new HashMap<>();
    }

    @JavascriptInterface
    public String getMetadata(String key) {
        // Uses containsKey rather than a null check, so a key put with a null value returns null
        // without consulting the fallback.
        if (metadata.containsKey(key)) {
            return metadata.get(key);
        } else if (fallbackProvider != null) {
            return fallbackProvider.getMetadata(key);
        }
        return null;
    }

    public void setFallbackProvider(MetadataManager provider) {
        fallbackProvider = provider;
    }

    public void putMetadata(String key, String value) {
        metadata.put(key, value);
    }
}
