/*
 * Supplies an AppMenuManager by taking a PurpleAppMenuManager from its provider and passing it to
 * PurpleModule.provideAppMenuManager; a null result raises NullPointerException instead of being
 * returned.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MenuProvidesFactory implements Factory<AppMenuManager> {
  private final Provider<PurpleAppMenuManager> menuProvider;

  public MenuProvidesFactory(Provider<PurpleAppMenuManager> menuProvider) {
    this.menuProvider = menuProvider;
  }

  @Override
  public AppMenuManager get() {
    // No result is cached, so each get() repeats both steps.
    AppMenuManager provided = PurpleModule.provideAppMenuManager(menuProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that matches calling the constructor.
   */
  public static MenuProvidesFactory create(Provider<PurpleAppMenuManager> menuProvider) {
    return new MenuProvidesFactory(menuProvider);
  }
}
