/*
 * Registers the device as an initialization step that finishes when registration does.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.purple.initialization.Initializer;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

/**
 * Registers this device (its id and properties) before anything asks for them.
 */
class AppHelperInitializer extends Initializer {

    private final Provider<AppHelper> appHelperProvider;

    AppHelperInitializer(Provider<AppHelper> appHelperProvider) {
        this.appHelperProvider = appHelperProvider;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        // The AppHelper is fetched only when the step runs. Registration runs on the IO scheduler,
        // and its completion or error goes to the callback.
        appHelperProvider.get().registerDevice().subscribeOn(Schedulers.io()).subscribe(callback::onComplete, callback::onError);
    }
}
