/*
 * Builds a JSON Retrofit instance. provide() fetches the OkHttpClient and the base URL from their
 * providers and passes them to KioskModule.provideGsonRetrofit, so each call yields a new Retrofit
 * with Gson conversion, RxJava 2 call adapters and eager validation.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory {
  private final javax.inject.Provider<OkHttpClient> clientProvider;

  private final javax.inject.Provider<HttpUrl> baseUrlProvider;

  public RetrofitFactory(javax.inject.Provider<OkHttpClient> clientProvider,
      javax.inject.Provider<HttpUrl> baseUrlProvider) {
    this.clientProvider = clientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public Retrofit provide() {
    // Both providers are read on each call, so a change in what they supply shows up in the next
    // Retrofit built.
    return Preconditions.checkNotNull(KioskModule.provideGsonRetrofit(clientProvider.get(), baseUrlProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RetrofitFactory create(javax.inject.Provider<OkHttpClient> clientProvider,
      javax.inject.Provider<HttpUrl> baseUrlProvider) {
    return new RetrofitFactory(clientProvider, baseUrlProvider);
  }
}
