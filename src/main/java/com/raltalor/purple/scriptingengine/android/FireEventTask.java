/*
 * Defers firing a named event on a StorytellingAction: the ScriptAPI instance, action and event
 * name are captured at creation, and run() forwards them unchanged to the static
 * ScriptAPI.runFireEvent on whichever thread executes the Runnable. Instances come only from
 * create, as the constructor is private.
 */
package com.raltalor.purple.scriptingengine.android;

import android.support.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

final class FireEventTask implements Runnable {

    private final ScriptAPI api;
    private final StorytellingAction action;
    private final String eventName;

    private FireEventTask(@NonNull final ScriptAPI api, @NonNull final StorytellingAction action,
                          @NonNull final String eventName) {
        this.api = api;
        this.action = action;
        this.eventName = eventName;
    }

    @NonNull
    public static Runnable create(@NonNull final ScriptAPI api, @NonNull final StorytellingAction action,
                                  @NonNull final String eventName) {
        return new FireEventTask(api, action, eventName);
    }

    @Override
    public void run() {
        ScriptAPI.runFireEvent(api, action, eventName);
    }
}
