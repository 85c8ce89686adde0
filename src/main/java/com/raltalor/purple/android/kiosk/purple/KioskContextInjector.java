/*
 * Writes dependencies into the fields of a PurpleKioskContext, one static method per field, each
 * assigning its argument directly to the instance. The constructor records nine providers, one per
 * field, in the same order as those setters. The setters perform no checks and do not depend on
 * each other, so they may run in any order, a null argument is stored as null, and a repeated call
 * replaces the earlier value. Because they assign fields directly, those fields must be accessible
 * from this package.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import javax.inject.Provider;

public final class KioskContextInjector {
  private final Provider<KioskConfig> kioskConfigProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<KioskSettings> kioskSettingsProvider;

  private final Provider<KioskPurchasesManager> stateHolderProvider;

  private final Provider<KioskManagerImpl> kioskRegistryProvider;

  /**
   * Of the nine providers, this is the one whose type matches what injectCommonsSettings stores
   * without resolving it first.
   */
  private final Provider<AndroidStatusSource> commonsSettingsProvider;

  private final Provider<KioskFragmentFactory> kioskOptionsProvider;

  private final Provider<CommonsStore> commonsStoreProvider;

  private final Provider<KioskStore> repositoryProvider;

  public KioskContextInjector(Provider<KioskConfig> kioskConfigProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<KioskSettings> kioskSettingsProvider,
      Provider<KioskPurchasesManager> stateHolderProvider,
      Provider<KioskManagerImpl> kioskRegistryProvider,
      Provider<AndroidStatusSource> commonsSettingsProvider,
      Provider<KioskFragmentFactory> kioskOptionsProvider,
      Provider<CommonsStore> commonsStoreProvider, Provider<KioskStore> repositoryProvider) {
    this.kioskConfigProvider = kioskConfigProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.kioskSettingsProvider = kioskSettingsProvider;
    this.stateHolderProvider = stateHolderProvider;
    this.kioskRegistryProvider = kioskRegistryProvider;
    this.commonsSettingsProvider = commonsSettingsProvider;
    this.kioskOptionsProvider = kioskOptionsProvider;
    this.commonsStoreProvider = commonsStoreProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static void injectKioskConfiguration(PurpleKioskContext instance,
      KioskConfig kioskConfiguration) {
    // Plain field assignment: the reference passed in replaces any earlier configuration.
    instance.kioskConfiguration = kioskConfiguration;
  }

  public static void injectEntitlementManager(PurpleKioskContext instance,
      EntitlementManager entitlementManager) {
    instance.entitlementManager = entitlementManager;
  }

  public static void injectKioskSettings(PurpleKioskContext instance,
      KioskSettings kioskSettings) {
    instance.kioskSettings = kioskSettings;
  }

  public static void injectStateHolder(PurpleKioskContext instance,
      KioskPurchasesManager stateHolder) {
    instance.stateHolder = stateHolder;
  }

  public static void injectKioskRegistry(PurpleKioskContext instance, KioskManagerImpl kioskRegistry) {
    instance.kioskRegistry = kioskRegistry;
  }

  /**
   * Stores the Provider itself rather than an AndroidStatusSource, so the context obtains the
   * value when it calls get on it, not at injection time.
   */
  public static void injectCommonsSettings(PurpleKioskContext instance,
      Provider<AndroidStatusSource> commonsSettings) {
    instance.commonsSettings = commonsSettings;
  }

  public static void injectKioskOptions(PurpleKioskContext instance, KioskFragmentFactory kioskOptions) {
    instance.kioskOptions = kioskOptions;
  }

  public static void injectCommonsStore(PurpleKioskContext instance, CommonsStore commonsStore) {
    instance.commonsStore = commonsStore;
  }

  /**
   * The KioskStore set here is the type DatabaseRepositoryFactory produces and
   * KioskPresenterFactory consumes.
   */
  public static void injectRepository(PurpleKioskContext instance, KioskStore repository) {
    instance.repository = repository;
  }
}
