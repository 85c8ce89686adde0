/*
 * Supplies a KioskSynchronizer by passing the KioskStore and the ItemRepository, each pulled from
 * its own provider, to KioskModule.provideKioskSynchronizer. The store is resolved first, then the
 * item repository, and the result must be non-null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskSynchronizer} from {@link KioskModule#provideKioskSynchronizer}.
 */
public final class KioskPresenterFactory implements Factory<KioskSynchronizer> {
  /**
   * Yields the same KioskStore type that DatabaseRepositoryFactory produces from a
   * SqliteContentRepository.
   */
  private final Provider<KioskStore> repositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  public KioskPresenterFactory(Provider<KioskStore> repositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
  }

  @Override
  public KioskSynchronizer get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideKioskSynchronizer(repositoryProvider.get(), itemRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskPresenterFactory create(Provider<KioskStore> repositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    return new KioskPresenterFactory(repositoryProvider, itemRepositoryProvider);
  }
}
