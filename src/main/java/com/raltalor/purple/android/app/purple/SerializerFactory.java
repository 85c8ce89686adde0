/*
 * Supplies a Simple XML Serializer from the argument-free PurpleModule.provideSerializer,
 * rejecting null.
 */
package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.simpleframework.xml.Serializer;

public final class SerializerFactory implements Factory<Serializer> {
    /**
     * Holds no providers, so one shared instance serves every create() call. Each get() still
     * calls provideSerializer again.
     */
    private static final SerializerFactory INSTANCE = new SerializerFactory();

    @Override
    public Serializer get() {
        return provideSerializer();
    }

    public Serializer provideSerializer() {
        return Preconditions.checkNotNull(PurpleModule.provideSerializer(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SerializerFactory create() {
        return INSTANCE;
    }
}
