package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResult;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

/**
 * Asks the backend for the app status. A known status (ok, forbidden, update required) lets the
 * start go on, the splash shows it; any other ends the start with a StatusException.
 */
class StatusInitializer extends Initializer {

    private final Provider<AppStatusManager> statusManagerProvider;

    StatusInitializer(Provider<AppStatusManager> statusManagerProvider) {
        this.statusManagerProvider = statusManagerProvider;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        statusManagerProvider.get().observe().subscribeOn(Schedulers.io()).firstOrError().subscribe(result -> {
            switch (result.getResponseCode()) {
                case OK:
                case FORBIDDEN:
                case UPDATE_REQUIRED:
                    callback.onComplete();
                    break;
                default:
                    callback.onError(new AppErrors.StatusException(result));
            }
        }, callback::onError);
    }
}
