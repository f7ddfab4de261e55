/*
 * Dagger factory for TraktApiService: get() resolves a Retrofit.Builder and forwards it to
 * NetworkModule.provideTraktApiService.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.trakt.TraktApiService;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideTraktApiServiceFactory implements Factory<TraktApiService> {
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private NetworkModule_ProvideTraktApiServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public TraktApiService get() {
    // Each call resolves the builder again and asks the module for another service; this class
    // keeps nothing between calls.
    return provideTraktApiService(retrofitBuilderProvider.get());
  }

  /**
   * create() only stores the provider; nothing is resolved until get().
   */
  public static NetworkModule_ProvideTraktApiServiceFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkModule_ProvideTraktApiServiceFactory(retrofitBuilderProvider);
  }

  /**
   * Usable without a factory instance; a null service throws.
   */
  public static TraktApiService provideTraktApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTraktApiService(retrofitBuilder));
  }
}
