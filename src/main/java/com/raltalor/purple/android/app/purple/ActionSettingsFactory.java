/*
 * Supplies ActionSettings by resolving the AppConfig provider and passing that config to
 * PurpleModule.provideActionSettings. get() and provideSettings() take the same path, and a null
 * result is rejected rather than returned.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.actions.ActionSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActionSettingsFactory implements Factory<ActionSettings> {
    private final javax.inject.Provider<AppConfig> appConfig;

    public ActionSettingsFactory(final javax.inject.Provider<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public ActionSettings get() {
        return provideSettings();
    }

    public ActionSettings provideSettings() {
        // appConfig is asked again on every call. A null from the module throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(PurpleModule.provideActionSettings(appConfig.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ActionSettingsFactory create(final javax.inject.Provider<AppConfig> appConfig) {
        return new ActionSettingsFactory(appConfig);
    }
}
