/*
 * Writes KioskFragment's package-private dependency fields. The constructor keeps a provider for
 * each of the three dependencies, while each static method assigns one field on a given fragment.
 * The presenter is injected as a Provider and the other two as plain instances, matching the field
 * types.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import javax.inject.Provider;

public final class KioskFragmentInjector {
  private final Provider<KioskStatePresenter> presenterProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<StorytellingFragmentFactory> fragmentFactoryProvider;

  public KioskFragmentInjector(Provider<KioskStatePresenter> presenterProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<StorytellingFragmentFactory> fragmentFactoryProvider) {
    this.presenterProvider = presenterProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
  }

  public static void injectPresenter(KioskFragment instance,
      Provider<KioskStatePresenter> presenterProvider) {
    // The provider itself is stored, so the fragment obtains a presenter only when
    // getStatePresenter calls get().
    instance.presenterProvider = presenterProvider;
  }

  public static void injectFragmentFactory(KioskFragment instance,
      StorytellingFragmentFactory fragmentFactory) {
    instance.fragmentFactory = fragmentFactory;
  }

  public static void injectAnalyticsTracker(KioskFragment instance,
      AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }
}
