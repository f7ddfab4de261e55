/*
 * Dagger factory for the EPG DAO: get() resolves an AppDatabase from its provider, then passes it
 * to DatabaseModule.provideEpgDao.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.epg.EpgDao;
import com.jalranor.powtv_mobile.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideEpgDaoFactory implements Factory<EpgDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideEpgDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EpgDao get() {
    // The database is fetched from the provider on every call.
    return provideEpgDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideEpgDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideEpgDaoFactory(databaseProvider);
  }

  /**
   * checkNotNullFromProvides throws if the module method returns null, so callers of get() never
   * receive a null DAO.
   */
  public static EpgDao provideEpgDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEpgDao(database));
  }
}
