/*
 * Wraps AsyncTask so that subclasses only write load. Its result or thrown exception travels in an
 * Outcome from the background thread to onPostExecute, which calls onSuccess or onError and then
 * onFinished. A cancelled task calls only onFinished.
 */
package com.raltalor.purple.storytellingengine.android.util;

import android.os.AsyncTask;

/** A background load whose result or error comes back on the main thread, followed by onFinished. */
public abstract class AsyncLoadTask<P, Q, R> extends AsyncTask<P, Q, AsyncLoadTask.Outcome<R>> {

    static final class Outcome<R> {
        final R result;
        final Exception error;

        Outcome(R result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }

    public abstract R load(P... params) throws Exception;

    protected void onSuccess(R result) {
    }

    protected void onError(Exception e) {
    }

    protected void onFinished() {
    }

    @SafeVarargs
    @Override
    protected final Outcome<R> doInBackground(P... params) {
        // Every Exception is caught here so that it reaches onError on the main thread instead of
        // ending the worker.
        try {
            return new Outcome<>(load(params), null);
        } catch (Exception e) {
            return new Outcome<>(null, e);
        }
    }

    @Override
    protected final void onPostExecute(Outcome<R> outcome) {
        if (outcome.error != null) {
            onError(outcome.error);
        } else {
            onSuccess(outcome.result);
        }
        onFinished();
    }

    @Override
    protected final void onCancelled(Outcome<R> outcome) {
        onFinished();
    }
}
