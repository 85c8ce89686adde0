/*
 * Base presenter that stores the attached view and gives empty defaults for every lifecycle hook.
 */
package com.raltalor.purple.android.commons.mvp;

public abstract class BasePresenter<T> implements Presenter<T> {

    protected T view;

    @Override
    public void attachView(final T view) {
        this.view = view;
    }

    @Override
    public void clearView() {
        // The view stays null from here until the next attachView, so callers should check hasView
        // first.
        view = null;
    }

    public boolean hasView() {
        return view != null;
    }

    public T getView() {
        return view;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void restoreState(final PresenterLifecycle presenterLifecycle) {
    }

    @Override
    public void saveState(final PresenterLifecycle presenterLifecycle) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFirstAttach() {
    }

}
