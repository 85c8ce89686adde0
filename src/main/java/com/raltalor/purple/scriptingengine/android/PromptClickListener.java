/*
 * Adapts a prompt dialog click to the static ScriptAPI.onPromptClick, carrying the choice array,
 * the EditText and the CountDownLatch captured at creation together with the dialog and clicked
 * index. The array is kept by reference, not copied, so changes its owner makes before the click
 * are what the handler sees.
 */
package com.raltalor.purple.scriptingengine.android;

import android.content.DialogInterface;
import android.widget.EditText;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

final class PromptClickListener implements DialogInterface.OnClickListener {

    private final String[] choices;
    private final EditText input;
    private final CountDownLatch latch;

    private PromptClickListener(@NonNull final String[] choices, @NonNull final EditText input,
                                @NonNull final CountDownLatch latch) {
        this.choices = choices;
        this.input = input;
        this.latch = latch;
    }

    @NonNull
    public static DialogInterface.OnClickListener create(@NonNull final String[] choices, @NonNull final EditText input,
                                                         @NonNull final CountDownLatch latch) {
        return new PromptClickListener(choices, input, latch);
    }

    @Override
    public void onClick(@NonNull final DialogInterface dialogInterface, final int which) {
        ScriptAPI.onPromptClick(choices, input, latch, dialogInterface, which);
    }
}
