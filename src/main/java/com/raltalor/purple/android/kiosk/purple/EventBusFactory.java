/*
 * Supplies the kiosk event bus. The factory needs no inputs, so create() always returns one shared
 * factory instance.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory {
  private static final EventBusFactory INSTANCE = new EventBusFactory();

  @Override
  public Object get() {
    return provide();
  }

  public de.psdev.asyncotto.EventBus provide() {
    // The module builds a new EventBus on every call, so sharing one factory does not make the bus
    // shared.
    return Preconditions.checkNotNull(KioskModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EventBusFactory create() {
    return INSTANCE;
  }
}
