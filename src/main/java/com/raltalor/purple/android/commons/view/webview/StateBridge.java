/*
 * Persists string state for page JavaScript in the app's private purplestates preferences, which
 * are opened lazily on first use. A null value removes the key, and a missing key reads as null.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import kotlin.Lazy;
import kotlin.LazyKt;

public class StateBridge {

    private final Lazy<SharedPreferences> preferences;

    public StateBridge(final Context context) {
        this.preferences = LazyKt.lazy(() -> context.getApplicationContext().getSharedPreferences("purplestates", Context
                .MODE_PRIVATE));
    }

    @JavascriptInterface
    public void setState(String key, String data) {
        SharedPreferences sharedPreferences = preferences.getValue();
        if (data == null) {
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so an immediate getState sees the change.
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, data).apply();
        }
    }

    @JavascriptInterface
    public String getState(String key) {
        return preferences.getValue().getString(key, null);
    }
}
