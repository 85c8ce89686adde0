/*
 * Dagger factory for the module's XML serializer. Each get() reads the date format pattern from
 * its provider, passes it to provideXmlSerializer, and throws with the message shown if the module
 * returns null. The pattern provider is read again on every call, so each new serializer uses
 * whatever that provider returns at that moment.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class ProvideXmlSerializerFactory implements Factory<Serializer> {
    private final ComposerConnectActivityModule module;
    private final Provider<String> dateFormatPatternProvider;

    public ProvideXmlSerializerFactory(ComposerConnectActivityModule composerConnectActivityModule, Provider<String> dateFormatPatternProvider) {
        this.module = composerConnectActivityModule;
        this.dateFormatPatternProvider = dateFormatPatternProvider;
    }

    @Override
    public Serializer get() {
        return Preconditions.checkNotNull(this.module.provideXmlSerializer(this.dateFormatPatternProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideXmlSerializerFactory create(ComposerConnectActivityModule composerConnectActivityModule, Provider<String> dateFormatPatternProvider) {
        return new ProvideXmlSerializerFactory(composerConnectActivityModule, dateFormatPatternProvider);
    }
}
