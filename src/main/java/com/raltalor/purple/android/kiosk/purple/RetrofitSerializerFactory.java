/*
 * Supplies a Retrofit instance from KioskModule.provideXmlRetrofit using three inputs: an
 * OkHttpClient, a Simple XML Serializer and an HttpUrl. Each provider is read on every get call in
 * that order, and a null result throws NullPointerException. SerializerFactory and
 * SerializerStringFactory both produce the Serializer type this factory takes.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;

/**
 * {@link Retrofit} from {@link KioskModule#provideXmlRetrofit}.
 */
public final class RetrofitSerializerFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Serializer> serializerProvider;

  /**
   * Yields the HttpUrl passed last to provideXmlRetrofit.
   */
  private final Provider<HttpUrl> converterFactoryProvider;

  public RetrofitSerializerFactory(Provider<OkHttpClient> clientProvider,
      Provider<Serializer> serializerProvider,
      Provider<HttpUrl> converterFactoryProvider) {
    this.clientProvider = clientProvider;
    this.serializerProvider = serializerProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideXmlRetrofit(clientProvider.get(), serializerProvider.get(), converterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitSerializerFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Serializer> serializerProvider, Provider<HttpUrl> converterFactoryProvider) {
    return new RetrofitSerializerFactory(clientProvider, serializerProvider, converterFactoryProvider);
  }
}
