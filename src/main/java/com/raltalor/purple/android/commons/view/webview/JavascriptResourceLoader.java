package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.util.SparseArray;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observable;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads javascript raw resources and caches them.
 */
public class JavascriptResourceLoader {

    private static final Logger logger = LoggerFactory.getLogger(JavascriptResourceLoader.class);

    private final Context context;

    private final SparseArray<String> cache;

    public JavascriptResourceLoader(Context context) {
        this.context = context;
        cache = new SparseArray<>(5);
    }

    /**
     * Load a single javascript resource from disk if not in cache already
     *
     * @param id id of the raw resource
     * @return Observable that emits a single string containing the Javascript code
     */
    public Observable<String> loadScript(int id) {
        // Cache first, then disk; take(1) stops after the first emission, so a cache hit never
        // reads the resource. Example: the second call for an id emits the cached string only.
        return getCachedScript(id).concatWith(readScriptResource(id)).take(1);
    }

    /**
     * Built when loadScript is called, so a script cached later is not seen by an Observable that
     * already exists.
     */
    private Observable<String> getCachedScript(int id) {
        String cached;
        synchronized (cache) {
            cached = cache.get(id);
        }
        if (cached != null) {
            return Observable.just(cached);
        } else {
            return Observable.empty();
        }
    }

    private Observable<String> readScriptResource(final int id) {
        // Deferred until subscription. Only a successful read is cached. A failure emits "" and is
        // not cached, so the next call retries the read.
        return Observable.fromCallable(() -> {
            try (InputStream inputStream = context.getResources().openRawResource(id)) {
                return IOUtils.toString(inputStream, Charsets.UTF_8);
            } catch (IOException e) {
                // The exception is logged and rethrown so that onErrorReturn turns it into an
                // empty script.
                logger.warn("Error loading javascript with id {}: {}", context.getResources().getResourceName(id), e);
                throw e;
            }
        }).doOnNext(s -> {
            synchronized (cache) {
                cache.put(id, s);
            }
        }).onErrorReturn(e -> "");
    }
}
