/*
 * Loads JavaScript sources from raw Android resources as UTF-8 text and caches them in memory by
 * resource id, so each resource is read at most once per loader.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptLoader {

    private static final Logger LOG = LoggerFactory.getLogger(ScriptLoader.class);

    private final static Charset UTF8 = Charset.forName("UTF-8");

    private final SparseArray<String> scriptCache;

    private final Context context;

    public ScriptLoader(Context context) {
        this.context = context;
        scriptCache = new SparseArray<>(5);
    }

    /**
     * Synchronized so concurrent callers share one cache. A failed read caches the empty string,
     * so that id is never retried and keeps returning "".
     */
    public synchronized String getScript(int id) {
        String script = scriptCache.get(id);
        if (script != null) {
            return script;
        }
        script = readScript(id);
        scriptCache.put(id, script);
        return script;
    }

    private String readScript(int resourceId) {
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            return IOUtils.toString(inputStream, UTF8);
        } catch (IOException e) {
            LOG.warn("Error loading javascript with id {}: {}", context.getResources().getResourceName(resourceId), e);
        }
        // Reached only after a read failure has been logged.
        return "";
    }
}
