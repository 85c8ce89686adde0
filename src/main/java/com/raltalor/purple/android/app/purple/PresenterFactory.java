/*
 * Supplies a Presenter2 by taking the Application and the AppConfig from their providers and
 * passing both to PurpleModule.providePresenter. get() only delegates to provideEventBus, so both
 * paths give the same module result.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.Presenter2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A creator of instances of {@link Presenter2}.
 * <p>
 * Instances should be obtained using {@link PresenterFactory#create(Provider, Provider)}.
 */
public final class PresenterFactory implements Factory {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig> configProvider;

  public PresenterFactory(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
  }

  @Override
  public Object get() {
    return provideEventBus();
  }

  /**
   * Each call asks both providers again and calls the module method again. A null result is
   * rejected with a NullPointerException carrying the message instead of being returned.
   */
  public Presenter2 provideEventBus() {
    return Preconditions.checkNotNull(
        PurpleModule.providePresenter(applicationProvider.get(), configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterFactory create(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider) {
    return new PresenterFactory(applicationProvider, configProvider);
  }
}
