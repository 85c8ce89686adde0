/*
 * Untyped RxJava consumer that casts each emitted item to ContentBundle and passes it to the kiosk
 * view's onContentLoaded.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.commons.bundle.ContentBundle;

import io.reactivex.functions.Consumer;

final class KioskBundleConsumer implements Consumer {

    private final KioskView view;

    private KioskBundleConsumer(final KioskView view) {
        this.view = view;
    }

    static Consumer create(final KioskView view) {
        return new KioskBundleConsumer(view);
    }

    @Override
    public void accept(final Object bundle) {
        // Any item that is not a ContentBundle throws ClassCastException here.
        view.onContentLoaded((ContentBundle) bundle);
    }
}
