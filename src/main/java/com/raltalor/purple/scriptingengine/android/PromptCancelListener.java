/*
 * Adapts a dialog button click to the static ScriptAPI.onPromptCancel, holding only the
 * CountDownLatch given at creation and passing it along with the dialog and the clicked button
 * index.
 */
package com.raltalor.purple.scriptingengine.android;

import android.content.DialogInterface;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

final class PromptCancelListener implements DialogInterface.OnClickListener {

    private final CountDownLatch latch;

    private PromptCancelListener(@NonNull final CountDownLatch latch) {
        this.latch = latch;
    }

    @NonNull
    public static DialogInterface.OnClickListener create(@NonNull final CountDownLatch latch) {
        return new PromptCancelListener(latch);
    }

    @Override
    public void onClick(@NonNull final DialogInterface dialogInterface, final int which) {
        ScriptAPI.onPromptCancel(latch, dialogInterface, which);
    }
}
