/*
 * Holds providers for four dependencies and writes the kiosk config and kiosk manager directly
 * into PaymentOptionsFragment's package-private fields.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;

import javax.inject.Provider;

public final class PaymentOptionsFragment_MembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> appProvider;
  
  private final Provider<android.arch.lifecycle.ViewModelProvider.Factory> lifecycleProvider;
  
  private final Provider<KioskConfig> presenterProvider;
  
  private final Provider<KioskManager> kioskManagerProvider;
  
  public PaymentOptionsFragment_MembersInjector(Provider<de.psdev.asyncotto.EventBus> appProvider, Provider<android.arch.lifecycle.ViewModelProvider.Factory> lifecycleProvider, Provider<KioskConfig> presenterProvider, Provider<KioskManager> kioskManagerProvider) {
    this.appProvider = appProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.presenterProvider = presenterProvider;
    this.kioskManagerProvider = kioskManagerProvider;
  }
  
  /**
   * Sets the field that onActivityCreated reads to decide on the entitlement child.
   */
  public static void injectPresenter(PaymentOptionsFragment instance, KioskConfig presenter) {
    instance.presenter = presenter;
  }
  
  /**
   * Stores the manager as given; the fragment's shown code does not read it.
   */
  public static void injectKioskManager(PaymentOptionsFragment instance, KioskManager kioskManager) {
    instance.kioskManager = kioskManager;
  }
}
