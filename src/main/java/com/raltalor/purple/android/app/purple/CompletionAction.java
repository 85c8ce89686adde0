/*
 * Adapts an initialization callback to an RxJava Action, so a Completable's completion calls
 * onComplete. Instances come only from create, because the constructor is private.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;

import io.reactivex.functions.Action;

final class CompletionAction implements Action {

    private final Initializer.Callback callback;

    private CompletionAction(Initializer.Callback callback) {
        this.callback = callback;
    }

    static Action create(Initializer.Callback callback) {
        return new CompletionAction(callback);
    }

    @Override
    public void run() {
        this.callback.onComplete();
    }

}
