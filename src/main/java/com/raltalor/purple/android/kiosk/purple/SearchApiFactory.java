/*
 * Supplies a SearchAPI by handing the Retrofit instance from the injected provider to
 * KioskModule.provideSearchApi and rejecting a null result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * {@link SearchAPI} from {@link KioskModule#provideSearchApi}.
 */
public final class SearchApiFactory implements Factory<SearchAPI> {
  /**
   * Resolved on each get call, so the Retrofit binding chosen at create time determines the
   * Retrofit the SearchAPI is built from.
   */
  private final Provider<Retrofit> retrofitProvider;

  public SearchApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SearchAPI get() {
    return Preconditions.checkNotNull(
        KioskModule.provideSearchApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SearchApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new SearchApiFactory(retrofitProvider);
  }
}
