/*
 * Injects the presenter activity; its Builder takes the PresenterModule that the built component
 * uses when inject runs.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.presenter.PresenterModule;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;

/**
 * Sub-component of PurpleActivityComponent for the reader activity.
 */
public interface PresenterActivityComponent {

    void inject(PurplePresenterActivity activity);

    interface Builder {
        Builder presenterModule(PresenterModule module);

        PresenterActivityComponent build();
    }
}
