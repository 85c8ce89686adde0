/*
 * Supplies an HttpConfig from KioskModule.provideSessionManager, which takes four inputs: the
 * Application, the PurpleKioskContext, an AppHelper and the KioskConfig. get resolves all four
 * from their providers on every call, in that order, before invoking the module method, and turns
 * a null result into a NullPointerException. The context arrives as the concrete
 * PurpleKioskContext, not as the KioskContext type that KioskContextFactory yields.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.commons.http.HttpConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link HttpConfig} from
 * {@link KioskModule#provideSessionManager}.
 */
public final class SettingsStoreFactory implements Factory<HttpConfig> {
  private final Provider<Application> applicationProvider;

  /**
   * Hands over the concrete class whose fields KioskContextInjector writes.
   */
  private final Provider<PurpleKioskContext> contextProvider;

  private final Provider<AppHelper> helperProvider;

  private final Provider<KioskConfig> kioskConfigProvider;

  public SettingsStoreFactory(Provider<Application> applicationProvider,
      Provider<PurpleKioskContext> contextProvider, Provider<AppHelper> helperProvider,
      Provider<KioskConfig> kioskConfigProvider) {
    this.applicationProvider = applicationProvider;
    this.contextProvider = contextProvider;
    this.helperProvider = helperProvider;
    this.kioskConfigProvider = kioskConfigProvider;
  }

  @Override
  public HttpConfig get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideSessionManager(applicationProvider.get(), contextProvider.get(), helperProvider.get(), kioskConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SettingsStoreFactory create(Provider<Application> applicationProvider,
      Provider<PurpleKioskContext> contextProvider, Provider<AppHelper> helperProvider,
      Provider<KioskConfig> kioskConfigProvider) {
    return new SettingsStoreFactory(applicationProvider, contextProvider, helperProvider, kioskConfigProvider);
  }

}
