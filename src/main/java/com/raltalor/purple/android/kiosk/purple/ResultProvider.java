package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.mvp.Presenter;

/**
 * Provides an instance of type {@code T}.
 */
public interface ResultProvider<V, T extends Presenter<V>> {

    /**
     * @return an instance of type {@code T}.
     */
    T getHolder();
}
