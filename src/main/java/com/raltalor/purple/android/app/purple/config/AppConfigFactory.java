package com.raltalor.purple.android.app.purple.config;

import android.app.Application;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;

import dagger.a.d;

import javax.inject.Provider;

/**
 * Creates a new AppConfig on every call and keeps none, so any sharing of one instance has to come
 * from elsewhere.
 */
public final class AppConfigFactory implements d {
  private final a_2<Application> applicationProvider;

  private final a_2<PurpleSettingsManager> settingsProvider;

  private final a_2<MetadataManager> configProvider;

  @Override
  public Object b() {
    return newAppConfig();
  }

  public AppConfigFactory(
      a_2<Application> applicationProvider,
      a_2<PurpleSettingsManager> settingsProvider,
      a_2<MetadataManager> configProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
  }

  public AppConfig newAppConfig() {
    // The three providers are asked at each call, in constructor order; the MetadataManager comes
    // through configProvider.
    return new AppConfig(applicationProvider.b(), settingsProvider.b(), configProvider.b());
  }

  public static AppConfigFactory create(
      a_2<Application> applicationProvider,
      a_2<PurpleSettingsManager> settingsProvider,
      a_2<MetadataManager> configProvider) {
    return new AppConfigFactory(applicationProvider, settingsProvider, configProvider);
  }
}
