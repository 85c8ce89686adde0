package com.raltalor.purple.android.app.purple.initialization;

/**
 * One step of the app start. It reports its end through the callback, from any thread.
 */
public abstract class Initializer {

    public interface Callback {
        void onComplete();

        void onError(Throwable error);
    }

    protected abstract void initialize(Callback callback);

    public String getName() {
        return getClass().getSimpleName();
    }
}
