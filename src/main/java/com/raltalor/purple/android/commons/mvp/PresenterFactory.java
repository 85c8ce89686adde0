/*
 * Creates a new presenter when the registry holds none.
 */
package com.raltalor.purple.android.commons.mvp;

public interface PresenterFactory<T extends Presenter<?>> {

    T createPresenter();

}
