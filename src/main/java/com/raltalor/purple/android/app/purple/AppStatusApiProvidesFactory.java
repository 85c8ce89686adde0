/*
 * Supplies an AppStatusAPI by taking a Retrofit instance from its provider and passing it to
 * PurpleModule.provideAppStatusApi; a null result becomes a NullPointerException.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.status.AppStatusAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppStatusApiProvidesFactory implements Factory<AppStatusAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public AppStatusApiProvidesFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppStatusAPI get() {
    // Nothing is cached between calls, so each get() repeats both steps.
    AppStatusAPI provided = PurpleModule.provideAppStatusApi(retrofitProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that matches calling the constructor.
   */
  public static AppStatusApiProvidesFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppStatusApiProvidesFactory(retrofitProvider);
  }
}
