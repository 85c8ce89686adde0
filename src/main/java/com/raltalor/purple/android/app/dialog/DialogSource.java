/*
 * Gives an Observable of app lifecycle events, such as the app being resumed.
 */
package com.raltalor.purple.android.app.dialog;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;

import io.reactivex.Observable;

/**
 * Source of app lifecycle events.
 */
public interface DialogSource {

    Observable<AppLifecycleEvent> observeEvents();
}
