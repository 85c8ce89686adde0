/*
 * Wraps the AppConfig binding as an AppConfigProvider by passing the resolved config to
 * PurpleModule.provideAppConfigProvider on each get().
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<AppConfigProvider> {
    private final javax.inject.Provider<AppConfig> appConfig;

    public ConfigFactory(final javax.inject.Provider<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public AppConfigProvider get() {
        return provideConfig();
    }

    public AppConfigProvider provideConfig() {
        // The provider is asked again on every call. A null from the module is thrown as a
        // NullPointerException with this message instead of being returned.
        return Preconditions.checkNotNull(PurpleModule.provideAppConfigProvider(appConfig.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConfigFactory create(final javax.inject.Provider<AppConfig> appConfig) {
        return new ConfigFactory(appConfig);
    }
}
