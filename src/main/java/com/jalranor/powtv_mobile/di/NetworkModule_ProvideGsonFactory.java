/*
 * Dagger factory with no inputs: get() returns whatever NetworkModule.provideGson builds, and
 * throws if that is null.
 */
package com.jalranor.powtv_mobile.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideGsonFactory implements Factory<Gson> {
  private NetworkModule_ProvideGsonFactory() {

  }

  @Override
  public Gson get() {
    return provideGson();
  }

  /**
   * There are no providers to hold, so create() takes no arguments.
   */
  public static NetworkModule_ProvideGsonFactory create() {
    return new NetworkModule_ProvideGsonFactory();
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGson());
  }
}
