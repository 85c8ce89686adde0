/*
 * Holds three providers for EntitlementFragment and, through the static injectPresenter, assigns
 * the presenter provider straight to the fragment's package-visible field, which works only
 * because both classes share a package.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProvider;

import javax.inject.Provider;

public final class EntitlementFragment_MembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<EntitlementPresenter> presenterProvider;

  public EntitlementFragment_MembersInjector(
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<EntitlementPresenter> presenterProvider) {
    this.eventBusProvider = eventBusProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Stores the provider, not a presenter, so no presenter exists until the fragment calls
   * getPresenter.
   */
  public static void injectPresenter(
      EntitlementFragment instance, Provider<EntitlementPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
