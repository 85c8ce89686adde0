/*
 * Packages one alert request as a Runnable: the ScriptAPI instance, title, message and
 * CountDownLatch are captured at creation, and run() passes them unchanged to the static
 * ScriptAPI.runAlert on whichever thread executes the task. Instances come only from create, since
 * the constructor is private.
 */
package com.raltalor.purple.scriptingengine.android;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

final class AlertTask implements Runnable {

    private final ScriptAPI api;
    private final String title;
    private final String message;
    private final CountDownLatch latch;

    private AlertTask(@NonNull final ScriptAPI api, @NonNull final String title, @NonNull final String message,
                      @NonNull final CountDownLatch latch) {
        this.api = api;
        this.title = title;
        this.message = message;
        this.latch = latch;
    }

    @NonNull
    public static Runnable create(@NonNull final ScriptAPI api, @NonNull final String title, @NonNull final String message,
                                  @NonNull final CountDownLatch latch) {
        return new AlertTask(api, title, message, latch);
    }

    @Override
    public void run() {
        ScriptAPI.runAlert(api, title, message, latch);
    }
}
