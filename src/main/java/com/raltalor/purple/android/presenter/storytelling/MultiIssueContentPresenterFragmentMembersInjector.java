/*
 * Assigns the six injected fields of MultiIssueContentPresenterFragment. The constructor only
 * stores one provider per field, while the static inject methods write the fragment's
 * package-private fields directly, which requires this class to share the fragment's package.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.kiosk.KioskSettings;

import javax.inject.Provider;

public final class MultiIssueContentPresenterFragmentMembersInjector {
  private final Provider<IssueListPresenter> presenterProvider;

  private final Provider<StorytellingFragmentFactory> pageFactoryProvider;

  private final Provider<AppMenuManager> menuNavigatorProvider;

  private final Provider<PresenterMode> modeProvider;

  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<KioskSettings> kioskStoreProvider;

  public MultiIssueContentPresenterFragmentMembersInjector(
      Provider<IssueListPresenter> presenterProvider,
      Provider<StorytellingFragmentFactory> pageFactoryProvider,
      Provider<AppMenuManager> menuNavigatorProvider,
      Provider<PresenterMode> modeProvider,
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<KioskSettings> kioskStoreProvider) {
    this.presenterProvider = presenterProvider;
    this.pageFactoryProvider = pageFactoryProvider;
    this.menuNavigatorProvider = menuNavigatorProvider;
    this.modeProvider = modeProvider;
    this.eventBusProvider = eventBusProvider;
    this.kioskStoreProvider = kioskStoreProvider;
  }

  /**
   * Stores the provider itself rather than an instance, so the fragment resolves its presenter on
   * each getIssuePresenter call.
   */
  public static void injectPresenterProvider(
      MultiIssueContentPresenterFragment instance,
      Provider<IssueListPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }

  public static void injectPageFactory(
      MultiIssueContentPresenterFragment instance,
      StorytellingFragmentFactory pageFactory) {
    instance.pageFactory = pageFactory;
  }

  public static void injectMenuNavigator(
      MultiIssueContentPresenterFragment instance, AppMenuManager menuNavigator) {
    instance.menuNavigator = menuNavigator;
  }

  /**
   * Must be set before the fragment's onViewReady and updateMenu run, since both switch on mode
   * and a null enum throws NullPointerException there.
   */
  public static void injectMode(MultiIssueContentPresenterFragment instance, PresenterMode mode) {
    instance.mode = mode;
  }

  /**
   * Receives the PageIndex events posted by selectIndex.
   */
  public static void injectEventBus(
      MultiIssueContentPresenterFragment instance, de.psdev.asyncotto.EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * The fragment reads this only in KIOSK mode, registering and removing itself as listener in
   * onStart and onStop.
   */
  public static void injectKioskStore(
      MultiIssueContentPresenterFragment instance, KioskSettings kioskStore) {
    instance.kioskStore = kioskStore;
  }
}
