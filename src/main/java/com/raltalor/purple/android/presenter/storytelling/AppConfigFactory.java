/*
 * Wraps MultiIssueContentPresenterModule.getAppConfig in a Dagger Factory, so each get() asks the
 * module again for the AppConfigProvider.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.config.AppConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppConfigFactory implements Factory<AppConfigProvider> {
  private final MultiIssueContentPresenterModule module;

  public AppConfigFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public AppConfigProvider get() {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so
    // get() never returns null.
    return Preconditions.checkNotNull(module.getAppConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppConfigFactory create(MultiIssueContentPresenterModule module) {
    return new AppConfigFactory(module);
  }
}
