/*
 * Exposes the AppMenuManager returned by MultiIssueContentPresenterModule.getMenuController as a
 * Dagger Factory, asking the module on every get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.menu.AppMenuManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MenuControllerFactory implements Factory<AppMenuManager> {
  private final MultiIssueContentPresenterModule module;

  public MenuControllerFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public AppMenuManager get() {
    // A null from the module throws NullPointerException with this message instead of being passed
    // on to the consumer.
    return Preconditions.checkNotNull(module.getMenuController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MenuControllerFactory create(MultiIssueContentPresenterModule module) {
    return new MenuControllerFactory(module);
  }
}
