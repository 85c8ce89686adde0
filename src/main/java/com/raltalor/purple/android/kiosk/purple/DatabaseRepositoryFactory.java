/*
 * Supplies the graph's KioskStore by passing a SqliteContentRepository to
 * KioskModule.provideKioskContentStore. The instance path resolves the repository through its
 * provider on every get, while the static proxy accepts one the caller already has. Both throw
 * NullPointerException with the shown message when the module method returns null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskStore} from {@link KioskModule#provideKioskContentStore}.
 */
public final class DatabaseRepositoryFactory implements Factory<KioskStore> {
  private final Provider<SqliteContentRepository> sqliteContentRepositoryProvider;

  public DatabaseRepositoryFactory(Provider<SqliteContentRepository> sqliteContentRepositoryProvider) {
    this.sqliteContentRepositoryProvider = sqliteContentRepositoryProvider;
  }

  @Override
  public KioskStore get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskContentStore(sqliteContentRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DatabaseRepositoryFactory create(Provider<SqliteContentRepository> sqliteContentRepositoryProvider) {
    return new DatabaseRepositoryFactory(sqliteContentRepositoryProvider);
  }

  /**
   * Lets code that already holds a repository reach the same module method without wrapping it in
   * a Provider.
   */
  public static KioskStore proxyProvideDatabaseRepository(SqliteContentRepository sqliteContentRepository) {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskContentStore(sqliteContentRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
