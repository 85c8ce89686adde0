/*
 * Supplies the String returned by KioskModule.provideDatePattern, null-checked on each get call.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * String from {@link KioskModule#provideDatePattern}.
 */
public final class ConstantStringFactory implements Factory<String> {
  /**
   * The factory has no dependencies, so one shared instance serves every create call.
   */
  private static final ConstantStringFactory INSTANCE = new ConstantStringFactory();

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        KioskModule.provideDatePattern(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConstantStringFactory create() {
    return INSTANCE;
  }
}
