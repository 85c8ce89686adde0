/*
 * Dagger factory that builds a RetrofitEntitlementManager from seven providers, pulling one value
 * from each on every get. The constructor and static create only store references, and nothing is
 * cached, so each get creates a new manager, which reports its login state to the tracker and,
 * when a metadata manager is supplied, registers itself with it.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitEntitlementManager_Factory implements Factory<RetrofitEntitlementManager> {
  private final Provider<KioskConfig> settingsProvider;

  private final Provider<AndroidStatusSource> preferencesProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<EntitlementAPI> entitlementApiProvider;

  private final Provider<KioskListener> kioskProvider;

  private final Provider<MenuContentHost> storageProvider;

  /**
   * If this supplies null, the manager skips registering itself as a metadata provider.
   */
  private final Provider<MetadataManager> listenerProvider;

  public RetrofitEntitlementManager_Factory(
      Provider<KioskConfig> settingsProvider,
      Provider<AndroidStatusSource> preferencesProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<EntitlementAPI> entitlementApiProvider,
      Provider<KioskListener> kioskProvider,
      Provider<MenuContentHost> storageProvider,
      Provider<MetadataManager> listenerProvider) {
    this.settingsProvider = settingsProvider;
    this.preferencesProvider = preferencesProvider;
    this.retrofitProvider = retrofitProvider;
    this.entitlementApiProvider = entitlementApiProvider;
    this.kioskProvider = kioskProvider;
    this.storageProvider = storageProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public RetrofitEntitlementManager get() {
    // Values are fetched left to right in the constructor's parameter order, so kioskProvider
    // feeds the tracker and storageProvider the role store.
    return new RetrofitEntitlementManager(
        settingsProvider.get(),
        preferencesProvider.get(),
        retrofitProvider.get(),
        entitlementApiProvider.get(),
        kioskProvider.get(),
        storageProvider.get(),
        listenerProvider.get());
  }

  /**
   * Same arguments and order as the constructor; a null provider fails only later, inside get.
   */
  public static RetrofitEntitlementManager_Factory create(
      Provider<KioskConfig> settingsProvider,
      Provider<AndroidStatusSource> preferencesProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<EntitlementAPI> entitlementApiProvider,
      Provider<KioskListener> kioskProvider,
      Provider<MenuContentHost> storageProvider,
      Provider<MetadataManager> listenerProvider) {
    return new RetrofitEntitlementManager_Factory(
        settingsProvider,
        preferencesProvider,
        retrofitProvider,
        entitlementApiProvider,
        kioskProvider,
        storageProvider,
        listenerProvider);
  }
}
