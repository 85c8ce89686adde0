package com.raltalor.purple.android.commons.tasks;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Runs call() in the background and reports on the main thread to onSuccess, or to onError when
 * it threw.
 */
public abstract class CallableAsyncTask extends AsyncTask<Void, Void, Object> implements Callable<Object> {

    private Exception error;

    @Override
    protected final Object doInBackground(Void... params) {
        try {
            return call();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
    }

    protected abstract void onSuccess(Object result);

    protected abstract void onError(Exception exception);
}
