/*
 * Holds ten dependency providers and offers static methods that each write one value into a
 * package-private KioskIssueInfoView field. The providers are set once in the constructor and
 * never changed. injectMembers works on an existing instance, so the field setters have to be
 * called separately, in any order, before the view uses those fields.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import javax.inject.Provider;

/**
 * Static helpers, each assigning one KioskIssueInfoView field.
 */
public final class KioskIssueInfoView_MembersInjector {
  /**
   * Several provider names differ from the types they hold (here a KioskManagerImpl provider); go
   * by the generic type, not the name, when wiring.
   */
  private final Provider<KioskManagerImpl> issueStoreProvider;
  
  private final Provider<ConnectivityService> connectivityProvider;
  
  private final Provider<KioskSettings> kioskConfigProvider;
  
  private final Provider<HttpConfig> trackerProvider;
  
  private final Provider<KioskConfig> presenterProvider;
  
  private final Provider<KioskPurchasesManager> kioskSettingsProvider;
  
  private final Provider<ActionUrlManager> actionUrlProvider;
  
  private final Provider<KioskFragmentFactory> businessProvider;
  
  private final Provider<EntitlementManager> entitlementProvider;
  
  private final Provider<KioskContext> hostProvider;
  
  /**
   * Arguments are stored in the order given, so callers must pass the providers in exactly this
   * sequence because several share no type check beyond their generics.
   */
  public KioskIssueInfoView_MembersInjector(Provider<KioskManagerImpl> issueStoreProvider, Provider<ConnectivityService> connectivityProvider, Provider<KioskSettings> kioskConfigProvider, Provider<HttpConfig> trackerProvider, Provider<KioskConfig> presenterProvider, Provider<KioskPurchasesManager> kioskSettingsProvider, Provider<ActionUrlManager> actionUrlProvider, Provider<KioskFragmentFactory> businessProvider, Provider<EntitlementManager> entitlementProvider, Provider<KioskContext> hostProvider) {
    this.issueStoreProvider = issueStoreProvider;
    this.connectivityProvider = connectivityProvider;
    this.kioskConfigProvider = kioskConfigProvider;
    this.trackerProvider = trackerProvider;
    this.presenterProvider = presenterProvider;
    this.kioskSettingsProvider = kioskSettingsProvider;
    this.actionUrlProvider = actionUrlProvider;
    this.businessProvider = businessProvider;
    this.entitlementProvider = entitlementProvider;
    this.hostProvider = hostProvider;
  }
  
  public static void injectIssueStore(KioskIssueInfoView instance, KioskManagerImpl issueStore) {
    instance.kioskManager = issueStore;
  }
  
  public static void injectConnectivity(KioskIssueInfoView instance, ConnectivityService connectivity) {
    instance.connectivityService = connectivity;
  }
  
  public static void injectKioskConfig(KioskIssueInfoView instance, KioskSettings kioskConfig) {
    instance.kioskSettings = kioskConfig;
  }
  
  /**
   * Method and parameter say tracker, but the value is an HttpConfig and lands in the view's
   * httpConfig field.
   */
  public static void injectTracker(KioskIssueInfoView instance, HttpConfig tracker) {
    instance.httpConfig = tracker;
  }
  
  /**
   * Despite the presenter name, this stores a KioskConfig in the view's kioskConfig field.
   */
  public static void injectPresenter(KioskIssueInfoView instance, KioskConfig presenter) {
    instance.kioskConfig = presenter;
  }
  
  /**
   * The parameter is named kioskSettings, yet it is a KioskPurchasesManager written to
   * kioskPurchasesManager; KioskSettings itself goes through injectKioskConfig.
   */
  public static void injectKioskSettings(KioskIssueInfoView instance, KioskPurchasesManager kioskSettings) {
    instance.kioskPurchasesManager = kioskSettings;
  }
  
  public static void injectActionUrlManager(KioskIssueInfoView instance, ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }
  
  /**
   * Stores a KioskFragmentFactory into kioskFragmentFactory, whatever the business name suggests.
   */
  public static void injectBusiness(KioskIssueInfoView instance, KioskFragmentFactory business) {
    instance.kioskFragmentFactory = business;
  }
  
  public static void injectEntitlementManager(KioskIssueInfoView instance, EntitlementManager entitlementManager) {
    instance.entitlementManager = entitlementManager;
  }
  
  /**
   * The KioskContext passed as host ends up in the view's kioskContext field.
   */
  public static void injectHost(KioskIssueInfoView instance, KioskContext host) {
    instance.kioskContext = host;
  }
  
  /**
   * Only calls disableLifecycleRegistration on the instance; it assigns none of the fields above.
   */
  public static void injectMembers(KioskIssueInfoView instance) {
    instance.disableLifecycleRegistration();
  }
}
