/*
 * Supplies an AndroidStatusSource by passing Android Resources and a SharedPreferences instance,
 * each resolved from its provider at get time, to KioskModule.provideSettingsStore. Resources are
 * fetched before the preferences, and a null result from the module method is rejected with
 * NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link AndroidStatusSource} from
 * {@link KioskModule#provideSettingsStore}.
 */
public final class PreferenceStoreFactory implements Factory<AndroidStatusSource> {
  /**
   * The AndroidStatusSource made here is the type CommonsStoreFactory consumes and
   * KioskContextInjector stores as a provider.
   */
  private final Provider<Resources> resourcesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferenceStoreFactory(Provider<Resources> resourcesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.resourcesProvider = resourcesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AndroidStatusSource get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideSettingsStore(resourcesProvider.get(), sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferenceStoreFactory create(Provider<Resources> resourcesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferenceStoreFactory(resourcesProvider, sharedPreferencesProvider);
  }
}
