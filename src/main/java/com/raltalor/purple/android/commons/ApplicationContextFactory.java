/*
 * Produces a Context by fetching the Application from its provider on every get() and returning it
 * through AndroidModule.provideContext. The result is therefore the Application object itself, and
 * a null from the provider ends in a NullPointerException with the given message.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationContextFactory implements Factory<Context> {
  private final Provider<Application> applicationProvider;

  public ApplicationContextFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return getContext();
  }

  /**
   * There is no caching, so each call reads the provider again.
   */
  public Context getContext() {
    return Preconditions.checkNotNull(
        AndroidModule.provideContext(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationContextFactory create(Provider<Application> applicationProvider) {
    return new ApplicationContextFactory(applicationProvider);
  }
}
