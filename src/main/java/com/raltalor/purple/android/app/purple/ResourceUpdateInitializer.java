package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import javax.inject.Provider;

/**
 * Brings the app resources up to date: the newest of the remote, shipped and default zips.
 */
class ResourceUpdateInitializer extends Initializer {

    private final Provider<ResourceManager> resourceManagerProvider;

    ResourceUpdateInitializer(Provider<ResourceManager> resourceManagerProvider) {
        this.resourceManagerProvider = resourceManagerProvider;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        resourceManagerProvider.get().update(false).ignoreElements().subscribe(callback::onComplete, callback::onError);
    }
}
