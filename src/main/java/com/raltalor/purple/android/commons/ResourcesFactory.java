/*
 * Yields the application's Resources by fetching the Application from its provider on each get()
 * and calling AndroidModule.provideResources. A null result becomes a NullPointerException with
 * the given message. The static provideResources runs the same check for callers that already hold
 * an Application.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesFactory implements Factory<Resources> {
  private final Provider<Application> applicationProvider;

  public ResourcesFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Resources get() {
    return getResources();
  }

  public Resources getResources() {
    return Preconditions.checkNotNull(
        AndroidModule.provideResources(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ResourcesFactory create(Provider<Application> applicationProvider) {
    return new ResourcesFactory(applicationProvider);
  }

  /**
   * Skips the Provider when the caller already has the Application, but applies the same null
   * check as getResources.
   */
  public static Resources provideResources(Application application) {
    return Preconditions.checkNotNull(
        AndroidModule.provideResources(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
