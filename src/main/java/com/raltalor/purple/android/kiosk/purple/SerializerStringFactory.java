/*
 * Supplies a Simple XML Serializer from KioskModule.provideSerializer, given a String pattern
 * taken from the injected provider on each get call.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

/**
 * {@link Serializer} from {@link KioskModule#provideSerializer}.
 */
public final class SerializerStringFactory implements Factory<Serializer> {
  /**
   * Any String binding fits this provider, including the one ConstantStringFactory supplies; the
   * value is passed unchanged to the module method.
   */
  private final Provider<String> patternProvider;

  public SerializerStringFactory(Provider<String> patternProvider) {
    this.patternProvider = patternProvider;
  }

  @Override
  public Serializer get() {
    return Preconditions.checkNotNull(
        KioskModule.provideSerializer(patternProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SerializerStringFactory create(Provider<String> patternProvider) {
    return new SerializerStringFactory(patternProvider);
  }
}
