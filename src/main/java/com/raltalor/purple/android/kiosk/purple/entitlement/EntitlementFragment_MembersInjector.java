package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.t;

import javax.inject.Provider;

/**
 * Injector holding providers for the fragment's event bus, view model factory and presenter.
 */
public final class EntitlementFragment_MembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<t.b_2> viewModelFactoryProvider;

  private final Provider<EntitlementPresenter> presenterProvider;

  public EntitlementFragment_MembersInjector(
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<t.b_2> viewModelFactoryProvider,
      Provider<EntitlementPresenter> presenterProvider) {
    this.eventBusProvider = eventBusProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Stores the provider itself rather than a presenter, so resolution waits until getPresenter is
   * called.
   */
  public static void injectPresenter(
      EntitlementFragment instance, Provider<EntitlementPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
