/*
 * Initialization step that reads one status result and applies its remote config to the app
 * config, but only when the status is OK.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;

import javax.inject.Provider;

/**
 * Applies the remote config of the last ok status to the app config and its settings.
 */
class ConfigInitializer extends Initializer {

    private final Provider<AppStatusManager> statusManagerProvider;

    private final Provider<AppConfig> configProvider;

    ConfigInitializer(Provider<AppStatusManager> statusManagerProvider, Provider<AppConfig> configProvider) {
        this.statusManagerProvider = statusManagerProvider;
        this.configProvider = configProvider;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        // firstOrError takes the current or next status and then ends the subscription. If the
        // stream ends with no status, the step fails through onError.
        statusManagerProvider.get().statusObservable().firstOrError().subscribe(result -> {
            if (result.getResponseCode() == AppGuardResponseCode.OK) {
                configProvider.get().applyRemoteConfig(result.getConfig());
            }
            // Runs for any response code, so a non-OK status still lets initialization go on, just
            // without the remote config.
            callback.onComplete();
        }, callback::onError);
    }
}
