/*
 * Supplies a Simple XML Serializer from KioskModule.provideDefaultSerializer, which needs no
 * inputs, so create always returns the one shared factory instance.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.simpleframework.xml.Serializer;

/**
 * {@link Serializer} from {@link KioskModule#provideDefaultSerializer}.
 */
public final class SerializerFactory implements Factory<Serializer> {
  private static final SerializerFactory INSTANCE = new SerializerFactory();

  /**
   * Each call reaches the module method again and null-checks its result.
   */
  @Override
  public Serializer get() {
    return Preconditions.checkNotNull(
        KioskModule.provideDefaultSerializer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SerializerFactory create() {
    return INSTANCE;
  }
}
