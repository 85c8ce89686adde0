/*
 * Exposes the ItemRepository returned by MultiIssueContentPresenterModule.getSettingsStore as a
 * Dagger Factory, calling the module on every get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.store.ItemRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsStoreFactory implements Factory<ItemRepository> {
  private final MultiIssueContentPresenterModule module;

  public SettingsStoreFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public ItemRepository get() {
    // A null from the module throws NullPointerException with this message, so get() never returns
    // null.
    return Preconditions.checkNotNull(module.getSettingsStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SettingsStoreFactory create(MultiIssueContentPresenterModule module) {
    return new SettingsStoreFactory(module);
  }
}
