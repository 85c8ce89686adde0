/*
 * Implements Dagger's Factory for LoginPresenter: it holds a LoginPresenterModule and ten
 * providers, and each get pulls one value from every provider and passes them to the module's
 * createPresenter. The constructor and the static create only store references, so no provider is
 * queried until get runs. Nothing is cached here, so every get builds a new presenter and reads
 * the fragment's login mode again.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginPresenterModule_ProvideLoginPresenterFactory
    implements Factory<LoginPresenter> {
  /**
   * The module carries the fragment whose arguments decide the login mode.
   */
  private final LoginPresenterModule module;

  /**
   * Provider fields line up with createPresenter's parameters by position, not by name:
   * kioskBusProvider supplies the KioskSettings argument, errorReporterProvider the KioskContext,
   * appSettingsProvider the KioskFragmentFactory and kioskConfigProvider the KioskListener, so
   * keep the order in step when either side changes.
   */
  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<KioskConfig> settingsProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<KioskPurchasesManager> kioskAppProvider;

  private final Provider<KioskManagerImpl> resourcesProvider;

  private final Provider<ConnectivityService> networkStatusProvider;

  private final Provider<KioskSettings> kioskBusProvider;

  private final Provider<KioskContext> errorReporterProvider;

  private final Provider<KioskFragmentFactory> appSettingsProvider;

  private final Provider<KioskListener> kioskConfigProvider;

  public LoginPresenterModule_ProvideLoginPresenterFactory(
      LoginPresenterModule module,
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<KioskConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<KioskPurchasesManager> kioskAppProvider,
      Provider<KioskManagerImpl> resourcesProvider,
      Provider<ConnectivityService> networkStatusProvider,
      Provider<KioskSettings> kioskBusProvider,
      Provider<KioskContext> errorReporterProvider,
      Provider<KioskFragmentFactory> appSettingsProvider,
      Provider<KioskListener> kioskConfigProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.settingsProvider = settingsProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.kioskAppProvider = kioskAppProvider;
    this.resourcesProvider = resourcesProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.kioskBusProvider = kioskBusProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.kioskConfigProvider = kioskConfigProvider;
  }

  @Override
  public LoginPresenter get() {
    // Arguments are evaluated left to right, so each provider's get runs once per call in field
    // order; checkNotNull throws a NullPointerException carrying the message below if
    // createPresenter returns null.
    return Preconditions.checkNotNull(
        module.createPresenter(
            eventBusProvider.get(),
            settingsProvider.get(),
            entitlementManagerProvider.get(),
            kioskAppProvider.get(),
            resourcesProvider.get(),
            networkStatusProvider.get(),
            kioskBusProvider.get(),
            errorReporterProvider.get(),
            appSettingsProvider.get(),
            kioskConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same arguments in the same order as the constructor and adds no checks; a null
   * module or provider fails only later, inside get.
   */
  public static LoginPresenterModule_ProvideLoginPresenterFactory create(
      LoginPresenterModule module,
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<KioskConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<KioskPurchasesManager> kioskAppProvider,
      Provider<KioskManagerImpl> resourcesProvider,
      Provider<ConnectivityService> networkStatusProvider,
      Provider<KioskSettings> kioskBusProvider,
      Provider<KioskContext> errorReporterProvider,
      Provider<KioskFragmentFactory> appSettingsProvider,
      Provider<KioskListener> kioskConfigProvider) {
    return new LoginPresenterModule_ProvideLoginPresenterFactory(
        module,
        eventBusProvider,
        settingsProvider,
        entitlementManagerProvider,
        kioskAppProvider,
        resourcesProvider,
        networkStatusProvider,
        kioskBusProvider,
        errorReporterProvider,
        appSettingsProvider,
        kioskConfigProvider);
  }
}
