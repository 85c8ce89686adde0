/*
 * Dagger Factory that asks a PurpleKioskModule for a FragmentReplacer on each get(). It throws
 * NullPointerException with the fixed message if the module returns null. The shown module method
 * always constructs a new object.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PurpleKioskModuleProvideDialogControllerFactory
    implements Factory<FragmentReplacer> {
  private final PurpleKioskModule module;

  public PurpleKioskModuleProvideDialogControllerFactory(PurpleKioskModule module) {
    this.module = module;
  }

  @Override
  public FragmentReplacer get() {
    return Preconditions.checkNotNull(
        module.provideDialogController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PurpleKioskModuleProvideDialogControllerFactory create(PurpleKioskModule module) {
    return new PurpleKioskModuleProvideDialogControllerFactory(module);
  }
}
