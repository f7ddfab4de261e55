/*
 * Dagger factory for the "session" DataStore: get() resolves a Context and passes it to
 * SessionModule.provideSessionDataStore.
 */
package com.jalranor.powtv_mobile.di;

import android.content.Context;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SessionModule_ProvideSessionDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  /**
   * Private; instances come from create().
   */
  private SessionModule_ProvideSessionDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // This class keeps nothing: each get() creates another DataStore over the "session" file.
    return provideSessionDataStore(contextProvider.get());
  }

  public static SessionModule_ProvideSessionDataStoreFactory create(Provider<Context> contextProvider) {
    return new SessionModule_ProvideSessionDataStoreFactory(contextProvider);
  }

  /**
   * Static path for a Context already at hand; a null store throws.
   */
  public static DataStore<Preferences> provideSessionDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(SessionModule.INSTANCE.provideSessionDataStore(context));
  }
}
