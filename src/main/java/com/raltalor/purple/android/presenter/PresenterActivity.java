package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.app.ToolbarActivity;

/**
 * Activity hosting {@link BasePresenterFragment} implementations.
 */
public interface PresenterActivity extends ToolbarActivity {

    /**
     * Gets the component providing the presenter dependencies.
     *
     * @return A {@link PresenterComponent}.
     */
    PresenterComponent getComponent();

}
