package com.raltalor.purple.android.commons.mvp;

public interface Presenter<T> {

    void onCreate();

    void onPause();

    void onDestroy();

    /**
     * Restore any relevant state from given PresenterLifecycle.
     */
    void restoreState(PresenterLifecycle presenterLifecycle);

    /**
     * Paired with clearView; a presenter may outlive several views.
     */
    void attachView(T view);

    /**
     * Save any relevant state in given PresenterLifecycle.
     */
    void saveState(PresenterLifecycle presenterLifecycle);

    void onResume();

    void clearView();

    /**
     * Called when the presenter is released without its state having been saved.
     */
    void onFirstAttach();
}
