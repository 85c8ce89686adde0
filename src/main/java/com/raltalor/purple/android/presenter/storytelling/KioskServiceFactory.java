/*
 * Exposes the KioskPurchasesManager returned by MultiIssueContentPresenterModule.getKioskService
 * as a Dagger Factory, calling the module on every get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskServiceFactory implements Factory<KioskPurchasesManager> {
  private final MultiIssueContentPresenterModule module;

  public KioskServiceFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public KioskPurchasesManager get() {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so
    // get() never returns null.
    return Preconditions.checkNotNull(module.getKioskService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskServiceFactory create(MultiIssueContentPresenterModule module) {
    return new KioskServiceFactory(module);
  }
}
