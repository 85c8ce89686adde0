/*
 * Dagger factory that builds a DeviceIdProvider from an Application, an AndroidStatusSource and a
 * MetadataManager, each taken from its provider on every call.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdProviderFactory implements Factory<DeviceIdProvider> {
  private final Provider<Application> applicationProvider;

  private final Provider<AndroidStatusSource> preferencesProvider;

  private final Provider<MetadataManager> registrationManagerProvider;

  public DeviceIdProviderFactory(Provider<Application> applicationProvider,
      Provider<AndroidStatusSource> preferencesProvider,
      Provider<MetadataManager> registrationManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.registrationManagerProvider = registrationManagerProvider;
  }

  @Override
  public DeviceIdProvider get() {
    // Each call builds a new instance with its own empty id cache, so sharing one id across
    // callers depends on how this factory is bound.
    return new DeviceIdProvider(applicationProvider.get(), preferencesProvider.get(), registrationManagerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; the provider order matches the
   * DeviceIdProvider constructor.
   */
  public static DeviceIdProviderFactory create(Provider<Application> applicationProvider,
      Provider<AndroidStatusSource> preferencesProvider,
      Provider<MetadataManager> registrationManagerProvider) {
    return new DeviceIdProviderFactory(applicationProvider, preferencesProvider, registrationManagerProvider);
  }
}
