/*
 * Supplies the DataStore<Preferences> returned by SettingsModule's provideTmdbCacheDataStore.
 * get() fetches a Context from the held provider each time and hands it to the static method,
 * which can also be called with a Context already at hand. Nothing is cached here, so repeated
 * get() calls reach the module again.
 */
package com.jalranor.powtv_mobile.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SettingsModule_ProvideTmdbCacheDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private SettingsModule_ProvideTmdbCacheDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideTmdbCacheDataStore(contextProvider.get());
  }

  public static SettingsModule_ProvideTmdbCacheDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new SettingsModule_ProvideTmdbCacheDataStoreFactory(contextProvider);
  }

  /**
   * A null from the module fails at checkNotNullFromProvides instead of reaching a consumer.
   */
  public static DataStore<Preferences> provideTmdbCacheDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(SettingsModule.INSTANCE.provideTmdbCacheDataStore(context));
  }
}
