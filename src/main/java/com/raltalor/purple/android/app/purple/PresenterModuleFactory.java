/*
 * Supplies a MetadataManager by handing a PurpleMetadataManager to
 * PurpleModule.provideMetadataManager. There are two entry points. The instance path through get()
 * and provideKioskConnection takes the argument from the stored provider. The static
 * proxyProvideKioskConnection takes the argument directly and needs no factory instance.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.metadata.PurpleMetadataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A creator of instances of {@link MetadataManager}.
 * <p>
 * Instances should be obtained using {@link PresenterModuleFactory#create(Provider)}.
 */
public final class PresenterModuleFactory implements Factory {
  private final Provider<PurpleMetadataManager> presenterProvider;

  public PresenterModuleFactory(Provider<PurpleMetadataManager> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public Object get() {
    return provideKioskConnection();
  }

  public MetadataManager provideKioskConnection() {
    return Preconditions.checkNotNull(
        PurpleModule.provideMetadataManager(presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModuleFactory create(Provider<PurpleMetadataManager> presenterProvider) {
    return new PresenterModuleFactory(presenterProvider);
  }

  /**
   * Follows the same null rule as the instance path: a null from the module raises a
   * NullPointerException with the message.
   */
  public static MetadataManager proxyProvideKioskConnection(PurpleMetadataManager presenter) {
    return Preconditions.checkNotNull(
        PurpleModule.provideMetadataManager(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
