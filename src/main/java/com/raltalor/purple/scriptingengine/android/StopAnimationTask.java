/*
 * Wraps a widget controller in a Runnable whose run() calls the static ScriptAPI.runStopAnimation
 * with it, so the stop happens on whichever thread executes the task, not where it was created.
 */
package com.raltalor.purple.scriptingengine.android;

import android.support.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;

final class StopAnimationTask implements Runnable {

    private final AbstractWidgetController controller;

    private StopAnimationTask(@NonNull final AbstractWidgetController controller) {
        this.controller = controller;
    }

    @NonNull
    public static Runnable create(@NonNull final AbstractWidgetController controller) {
        return new StopAnimationTask(controller);
    }

    @Override
    public void run() {
        ScriptAPI.runStopAnimation(controller);
    }
}
