/*
 * Supplies KioskManager from MultiIssueContentPresenterModule.getKioskManager through Dagger's
 * Factory interface, asking the module on each get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskManagerFactory implements Factory<KioskManager> {
  private final MultiIssueContentPresenterModule module;

  public KioskManagerFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public KioskManager get() {
    // A null result from the module throws NullPointerException with this message instead of
    // reaching the consumer.
    return Preconditions.checkNotNull(module.getKioskManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskManagerFactory create(MultiIssueContentPresenterModule module) {
    return new KioskManagerFactory(module);
  }
}
