/*
 * Supplies a Context on request by taking the current Activity from a provider and passing it to
 * AndroidContentManager.provideContext. Nothing is cached, so each get() asks the provider again
 * and runs the module method again. A null result is turned into a NullPointerException carrying
 * the given message rather than being handed on.
 */
package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityContextFactory implements Factory<Context> {
  private final AndroidContentManager module;
  private final Provider<Activity> activityProvider;

  public ActivityContextFactory(AndroidContentManager module, Provider<Activity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public Context get() {
    return getContext();
  }

  /**
   * Preconditions.checkNotNull returns its argument unchanged when it is non-null and otherwise
   * throws NullPointerException with this message.
   */
  public Context getContext() {
    return Preconditions.checkNotNull(
        module.provideContext(activityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityContextFactory create(AndroidContentManager module, Provider<Activity> activityProvider) {
    return new ActivityContextFactory(module, activityProvider);
  }

  /** Proxies {@link AndroidContentManager#provideContext(Activity)}. */
  public static Context provideContext(AndroidContentManager instance, Activity activity) {
    return Preconditions.checkNotNull(
        instance.provideContext(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
