package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;

/**
 * The application step of the local group: the graph is built and injected before the groups
 * run, so nothing is left to wait for.
 */
class AppInitializer extends Initializer {

    private final PurpleApplication application;

    AppInitializer(PurpleApplication application) {
        this.application = application;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        callback.onComplete();
    }
}
