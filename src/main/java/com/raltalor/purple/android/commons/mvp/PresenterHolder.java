/*
 * Keeps one presenter alive across recreation by storing its id in the saved Bundle and the
 * presenter in a PresenterRegistry. initPresenter must run first, since every other method uses
 * the presenter it sets. It reuses a registered presenter for the saved id, or creates and
 * registers one and restores its state. saveState marks the presenter as saved and pause clears
 * that mark, so release drops it from the registry only when no save followed the latest pause.
 */
package com.raltalor.purple.android.commons.mvp;

import android.os.Bundle;

public class PresenterHolder<V, T extends Presenter<V>> {

    private T presenter;
    private long presenterId;
    private boolean stateSaved;

    public void initPresenter(final PresenterRegistry presenterRegistry,
                              final Bundle savedInstanceState,
                              final PresenterFactory<T> presenterFactory) {
        // A fresh start gets a new id; a recreation reuses the id that saveState wrote.
        if (savedInstanceState == null) {
            presenterId = presenterRegistry.generateId();
        } else {
            presenterId = savedInstanceState.getLong("STATE_PRESENTER_INDEX");
        }

        presenter = presenterRegistry.getPresenter(presenterId);

        // State is restored only for a newly created presenter; a presenter found in the registry
        // keeps its in-memory state.
        if (presenter == null) {
            presenter = presenterFactory.createPresenter();

            presenterRegistry.putPresenter(presenterId, presenter);

            final PresenterLifecycle presenterLifecycle = PresenterStates.loadState(savedInstanceState,
                    presenterId
            );

            presenter.restoreState(presenterLifecycle);
        }
    }

    public void attachView(final V view) {
        presenter.attachView(view);
    }

    public void create() {
        presenter.onCreate();
    }

    public void pause() {
        // Clears the saved mark, so only a save after this pause keeps the presenter at release.
        stateSaved = false;
        presenter.onPause();
    }

    public void destroy() {
        presenter.onDestroy();
    }

    public void resume() {
        presenter.onResume();
    }

    public void detachView() {
        presenter.clearView();
    }

    public void saveState(final Bundle outState) {
        stateSaved = true;

        outState.putLong("STATE_PRESENTER_INDEX", presenterId);

        final PresenterLifecycle presenterLifecycle = new PresenterLifecycle();
        presenter.saveState(presenterLifecycle);
        PresenterStates.saveState(outState, presenterLifecycle, presenterId);
    }

    public void release(final PresenterRegistry presenterRegistry) {
        // a presenter whose state was saved is kept in the registry so it can be restored
        if (!stateSaved) {
            // Putting null removes the presenter, so a later initPresenter with this id creates a
            // new one.
            presenterRegistry.putPresenter(presenterId, null);
            presenter.onFirstAttach();
        }
    }

    /**
     * @return presenter for current lifecycle.
     */
    public T getPresenter() {
        return presenter;
    }

}
