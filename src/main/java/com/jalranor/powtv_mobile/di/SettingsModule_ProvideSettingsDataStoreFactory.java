/*
 * Dagger factory for the "settings" DataStore: get() resolves a Context from its provider and
 * passes it to SettingsModule.provideSettingsDataStore.
 */
package com.jalranor.powtv_mobile.di;

import android.content.Context;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SettingsModule_ProvideSettingsDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private SettingsModule_ProvideSettingsDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // Every call builds a new DataStore over the "settings" file; this factory holds no instance.
    return provideSettingsDataStore(contextProvider.get());
  }

  public static SettingsModule_ProvideSettingsDataStoreFactory create(Provider<Context> contextProvider) {
    return new SettingsModule_ProvideSettingsDataStoreFactory(contextProvider);
  }

  /**
   * Static form for an existing Context; checkNotNullFromProvides throws if the module returns
   * null.
   */
  public static DataStore<Preferences> provideSettingsDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(SettingsModule.INSTANCE.provideSettingsDataStore(context));
  }
}
