/*
 * Dagger factory that builds the repository from a KioskDatabase provider. get and
 * createRepository each return a new instance, so every call also creates new read and write
 * thread pools; create is the static way to build the factory from the provider.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SqliteContentRepositoryFactory implements Factory<SqliteContentRepository> {
  private final Provider<KioskDatabase> databaseProvider;

  public SqliteContentRepositoryFactory(Provider<KioskDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SqliteContentRepository get() {
    return createRepository();
  }

  public SqliteContentRepository createRepository() {
    return new SqliteContentRepository(databaseProvider.get());
  }

  public static SqliteContentRepositoryFactory create(
      Provider<KioskDatabase> databaseProvider) {
    return new SqliteContentRepositoryFactory(databaseProvider);
  }
}
