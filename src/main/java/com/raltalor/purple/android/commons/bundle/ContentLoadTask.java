/*
 * Runs BundleUtils.loadBundle on the AsyncTask background thread and reports the outcome on the
 * main thread. A loaded bundle goes to onContentLoaded, and a null result means loading failed, so
 * the stored failure goes to showLoadFailure. After abort, AsyncTask calls onCancelled instead of
 * onPostExecute, so the listener hears nothing.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.AsyncTask;

import com.raltalor.purple.android.commons.loader.ContentLoadListener;
import com.raltalor.purple.android.content.ContentStore;

/**
 * Loads a content bundle off the main thread and hands it, or the failure, to the listener;
 * nothing is handed on after {@link #abort()}.
 */
public class ContentLoadTask extends AsyncTask<Void, Void, ContentBundle> {

    private final ContentStore store;
    private final ContentLoadListener<ContentBundle> listener;
    private Exception failure;

    public ContentLoadTask(final ContentStore store, final ContentLoadListener<ContentBundle> listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    protected ContentBundle doInBackground(final Void... voids) {
        try {
            return BundleUtils.loadBundle(store).blockingFirst();
        } catch (final RuntimeException e) {
            // blockingFirst rethrows a checked exception, such as loadBundle's IOException,
            // wrapped in a RuntimeException; the cause is unwrapped so the listener sees the
            // original, else the RuntimeException itself.
            failure = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(final ContentBundle bundle) {
        if (bundle != null) {
            listener.onContentLoaded(bundle);
        } else {
            listener.showLoadFailure(failure);
        }
    }

    public void abort() {
        // true also interrupts the background thread if it is running.
        cancel(true);
    }
}
