/*
 * Bundles what one prompt needs, namely the ScriptAPI instance, title, message, EditText, choice
 * array and CountDownLatch, into a Runnable whose run() hands them unchanged to the static
 * ScriptAPI.runPrompt. The EditText and array are stored by reference, so runPrompt receives the
 * very objects the creator holds and can read afterwards. Instances come only from create.
 */
package com.raltalor.purple.scriptingengine.android;

import android.widget.EditText;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

final class PromptTask implements Runnable {

    private final ScriptAPI api;
    private final String title;
    private final String message;
    private final EditText input;
    private final String[] choices;
    private final CountDownLatch latch;

    private PromptTask(@NonNull final ScriptAPI api, @NonNull final String title, @NonNull final String message,
                       @NonNull final EditText input, @NonNull final String[] choices, @NonNull final CountDownLatch latch) {
        this.api = api;
        this.title = title;
        this.message = message;
        this.input = input;
        this.choices = choices;
        this.latch = latch;
    }

    @NonNull
    public static Runnable create(@NonNull final ScriptAPI api, @NonNull final String title, @NonNull final String message,
                                  @NonNull final EditText input, @NonNull final String[] choices, @NonNull final CountDownLatch latch) {
        return new PromptTask(api, title, message, input, choices, latch);
    }

    @Override
    public void run() {
        ScriptAPI.runPrompt(api, title, message, input, choices, latch);
    }
}
