/*
 * Supplies a DialogSource by taking a DialogManager from its provider and passing it to
 * PurpleModule.provideDialogSource; a null result raises NullPointerException instead of being
 * returned.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.purple.dialog.DialogManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppComponentProvidesFactory implements Factory<DialogSource> {
  private final Provider<DialogManager> moduleProvider;

  public AppComponentProvidesFactory(Provider<DialogManager> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  @Override
  public DialogSource get() {
    // The factory keeps no result, so each get() asks the provider and the module method afresh.
    DialogSource provided = PurpleModule.provideDialogSource(moduleProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that matches calling the constructor.
   */
  public static AppComponentProvidesFactory create(Provider<DialogManager> moduleProvider) {
    return new AppComponentProvidesFactory(moduleProvider);
  }
}
