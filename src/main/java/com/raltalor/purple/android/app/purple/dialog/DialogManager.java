/*
 * Registers itself for activity lifecycle callbacks in its constructor and counts activities
 * between onStart and onStop. It emits Resumed on a PublishSubject when that count goes from zero
 * to one. Subscribers see only events after they subscribe, since nothing is replayed, and every
 * other callback does nothing.
 */
package com.raltalor.purple.android.app.purple.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Reports the app coming back to the foreground: the first activity started after none was. */
public class DialogManager implements DialogSource, Application.ActivityLifecycleCallbacks {

    private final PublishSubject<AppLifecycleEvent> events = PublishSubject.create();
    /**
     * Updated only from lifecycle callbacks, which Android delivers on the main thread.
     */
    private int startedActivities;

    public DialogManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public Observable<AppLifecycleEvent> observeEvents() {
        return events.hide();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value: from 0 it emits and becomes 1; from 1 it becomes
        // 2 with no event.
        if (startedActivities++ == 0) {
            events.onNext(AppLifecycleEvent.Resumed.INSTANCE);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
