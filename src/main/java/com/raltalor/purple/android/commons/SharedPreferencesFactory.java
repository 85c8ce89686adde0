/*
 * Yields the default SharedPreferences for whatever Context the provider returns, fetching that
 * Context and calling AndroidModule.provideSharedPreferences on every get(). A null result is
 * turned into a NullPointerException with the given message.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return getSharedPreferences();
  }

  /**
   * Nothing is stored here, so every call resolves the preferences again through
   * PreferenceManager.
   */
  public SharedPreferences getSharedPreferences() {
    return Preconditions.checkNotNull(
        AndroidModule.provideSharedPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }
}
