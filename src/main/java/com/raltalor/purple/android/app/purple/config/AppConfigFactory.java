/*
 * Dagger factory that builds a new AppConfig on every get(), fetching the application, settings
 * manager and metadata manager from their providers at that moment.
 */
package com.raltalor.purple.android.app.purple.config;

import android.app.Application;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfigFactory implements Factory<AppConfig> {
  private final javax.inject.Provider<Application> applicationProvider;

  private final javax.inject.Provider<PurpleSettingsManager> settingsProvider;

  /**
   * Supplies the MetadataManager that AppConfig registers itself with.
   */
  private final javax.inject.Provider<MetadataManager> configProvider;

  @Override
  public AppConfig get() {
    return newAppConfig();
  }

  public AppConfigFactory(
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<PurpleSettingsManager> settingsProvider,
      javax.inject.Provider<MetadataManager> configProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
  }

  /**
   * Not cached: each call constructs a fresh AppConfig, which re-reads every resource and, when
   * the manager is non-null, registers with it again.
   */
  public AppConfig newAppConfig() {
    return new AppConfig(applicationProvider.get(), settingsProvider.get(), configProvider.get());
  }

  public static AppConfigFactory create(
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<PurpleSettingsManager> settingsProvider,
      javax.inject.Provider<MetadataManager> configProvider) {
    return new AppConfigFactory(applicationProvider, settingsProvider, configProvider);
  }
}
