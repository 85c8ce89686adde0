/*
 * Supplies a Retrofit instance from KioskModule.provideGsonRetrofitAlt, given an OkHttpClient and
 * an HttpUrl that are each resolved through a provider when get runs. Unlike
 * RetrofitSerializerFactory, it passes no XML Serializer, and the result is null-checked.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * {@link Retrofit} from {@link KioskModule#provideGsonRetrofitAlt}.
 */
public final class RetrofitFactory2 implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  /**
   * Yields the HttpUrl handed to provideGsonRetrofitAlt as its second argument.
   */
  private final Provider<HttpUrl> converterFactoryProvider;

  public RetrofitFactory2(Provider<OkHttpClient> clientProvider,
      Provider<HttpUrl> converterFactoryProvider) {
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideGsonRetrofitAlt(clientProvider.get(), converterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitFactory2 create(Provider<OkHttpClient> clientProvider,
      Provider<HttpUrl> converterFactoryProvider) {
    return new RetrofitFactory2(clientProvider, converterFactoryProvider);
  }
}
