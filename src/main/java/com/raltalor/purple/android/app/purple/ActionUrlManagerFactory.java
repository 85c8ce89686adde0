/*
 * Supplies ActionUrlManager instances for Dagger by passing the Application from its provider to
 * PurpleModule.provideActionUrlManager each time get is called.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActionUrlManagerFactory implements Factory<ActionUrlManager> {
  private final Provider<Application> applicationProvider;

  public ActionUrlManagerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ActionUrlManager get() {
    // A null result from the module method fails here with a NullPointerException carrying this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(PurpleModule.provideActionUrlManager(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static ActionUrlManagerFactory create(Provider<Application> applicationProvider) {
    return new ActionUrlManagerFactory(applicationProvider);
  }
}
