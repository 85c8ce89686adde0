/*
 * Supplies a CommonsStore by passing the Application and an AndroidStatusSource, each pulled from
 * its provider at get time, to KioskModule.provideApplicationSettings. The application is resolved
 * before the status source because Java evaluates arguments left to right, and a null result is
 * turned into a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.settings.CommonsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link CommonsStore} from {@link KioskModule#provideApplicationSettings}.
 */
public final class CommonsStoreFactory implements Factory<CommonsStore> {
  private final Provider<Application> applicationProvider;

  /**
   * Supplies the AndroidStatusSource, which becomes the second argument of
   * provideApplicationSettings.
   */
  private final Provider<AndroidStatusSource> settingsStoreProvider;

  public CommonsStoreFactory(Provider<Application> applicationProvider,
      Provider<AndroidStatusSource> settingsStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public CommonsStore get() {
    return Preconditions.checkNotNull(
        KioskModule.provideApplicationSettings(applicationProvider.get(), settingsStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CommonsStoreFactory create(Provider<Application> applicationProvider,
      Provider<AndroidStatusSource> settingsStoreProvider) {
    return new CommonsStoreFactory(applicationProvider, settingsStoreProvider);
  }
}
