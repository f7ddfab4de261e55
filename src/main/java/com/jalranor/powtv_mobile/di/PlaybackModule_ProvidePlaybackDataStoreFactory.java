/*
 * Supplies the DataStore<Preferences> returned by PlaybackModule's providePlaybackDataStore. get()
 * asks the held Context provider on every call and passes the Context to the static method, which
 * callers can also use directly. The class keeps no instance, so any sharing of one store depends
 * on how this factory is scoped.
 */
package com.jalranor.powtv_mobile.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PlaybackModule_ProvidePlaybackDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create().
   */
  private PlaybackModule_ProvidePlaybackDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return providePlaybackDataStore(contextProvider.get());
  }

  public static PlaybackModule_ProvidePlaybackDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new PlaybackModule_ProvidePlaybackDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> providePlaybackDataStore(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a null is never handed on to
    // an injection site.
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.providePlaybackDataStore(context));
  }
}
