/*
 * Provides KioskSettings through Dagger's Factory interface by calling
 * MultiIssueContentPresenterModule.getKioskStore on each get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.KioskSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskStoreFactory implements Factory<KioskSettings> {
  private final MultiIssueContentPresenterModule module;

  public KioskStoreFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public KioskSettings get() {
    // checkNotNull turns a null from the module into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.getKioskStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskStoreFactory create(MultiIssueContentPresenterModule module) {
    return new KioskStoreFactory(module);
  }
}
