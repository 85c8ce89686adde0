/*
 * Sets ForceUpdateDialog's dependencies through static helpers, one per field, each writing the
 * package-private field directly.
 */
package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import javax.inject.Provider;

public final class ForceUpdateDialogInjector {

    private final Provider<AppStatusManager> appStatusProvider;

    private final Provider<AppConfig> configProvider;

    /**
     * Keeps both providers; the static helpers do not read them.
     */
    public ForceUpdateDialogInjector(Provider<AppStatusManager> appStatusProvider, Provider<AppConfig> configProvider) {
        this.appStatusProvider = appStatusProvider;
        this.configProvider = configProvider;
    }

    public static void injectAppStatusManager(ForceUpdateDialog instance, AppStatusManager appStatusManager) {
        instance.appStatusManager = appStatusManager;
    }

    public static void injectConfig(ForceUpdateDialog instance, AppConfig appConfig) {
        instance.config = appConfig;
    }
}
