/*
 * Attaches every presenter from a freshly provided Presenter2 to the application and registers
 * each one for activity lifecycle callbacks, as one initialization step. The work runs on RxJava's
 * io scheduler. The outcome is delivered on the main thread, where CompletionAction calls
 * onComplete or ErrorCallback passes the thrown exception to onError. Presenters are handled in
 * list order, and an exception from one skips all those after it.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.Presenter2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.inject.Provider;

public class PresenterInitializer extends Initializer {

    private final Application application;

    private final Provider<Presenter2> presenterProvider;

    public PresenterInitializer(Application application, Provider<Presenter2> presenterProvider) {
        this.application = application;
        this.presenterProvider = presenterProvider;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        // Attaches all presenters and registers them for activity lifecycle events
        Completable.fromAction(() -> {
            // The provider is called on the io thread, so any work done to create the Presenter2
            // also stays off the main thread.
            List<Presenter> presenters = presenterProvider.get().getPresenters();
            final int count = presenters.size();
            for (int j = 0; j < count; j += 1) {
                final Presenter presenter = presenters.get(j);
                // Attached before being registered, so no lifecycle event can reach a presenter
                // that has not been attached yet.
                presenter.attach(application);
                application.registerActivityLifecycleCallbacks(presenter);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(CompletionAction.create(callback), ErrorCallback.create(callback));
    }
}
