/*
 * Builds a MetadataManager for the dependency graph by handing a KioskContext to
 * KioskModule.provideAppSettings. get resolves the context through its provider, while the static
 * proxy takes a context the caller already holds.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link MetadataManager} from
 * {@link KioskModule#provideAppSettings}.
 */
public final class AppConfigFactory2 implements Factory<MetadataManager> {
  /**
   * Queried afresh on every get call, so the context is resolved when the MetadataManager is
   * requested, not when the factory is built.
   */
  private final Provider<KioskContext> kioskContextProvider;

  public AppConfigFactory2(Provider<KioskContext> kioskContextProvider) {
    this.kioskContextProvider = kioskContextProvider;
  }

  @Override
  public MetadataManager get() {
    // If the module method returns null, this throws a NullPointerException carrying the message
    // below, so null never enters the graph.
    return Preconditions.checkNotNull(
        KioskModule.provideAppSettings(kioskContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppConfigFactory2 create(Provider<KioskContext> kioskContextProvider) {
    return new AppConfigFactory2(kioskContextProvider);
  }

  public static MetadataManager proxyProvideAppSettings(KioskContext kioskContext) {
    return Preconditions.checkNotNull(
        KioskModule.provideAppSettings(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
