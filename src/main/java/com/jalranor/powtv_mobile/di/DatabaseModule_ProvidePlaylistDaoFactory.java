/*
 * Dagger factory for the playlist DAO: each get() resolves the database from its provider and
 * forwards it to DatabaseModule.providePlaylistDao.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.local.AppDatabase;
import com.jalranor.powtv_mobile.data.local.PlaylistDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvidePlaylistDaoFactory implements Factory<PlaylistDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvidePlaylistDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PlaylistDao get() {
    return providePlaylistDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePlaylistDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvidePlaylistDaoFactory(databaseProvider);
  }

  /**
   * Static, so the DAO can be built from a database already at hand without creating a factory; a
   * null from the module method throws instead of being returned.
   */
  public static PlaylistDao providePlaylistDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlaylistDao(database));
  }
}
