/*
 * Dagger factory for TmdbApiService: get() obtains a Retrofit.Builder from its provider and passes
 * it to NetworkModule.provideTmdbApiService.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.api.TmdbApiService;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideTmdbApiServiceFactory implements Factory<TmdbApiService> {
  /**
   * Holds a provider, not a builder, so the builder is only resolved when get() runs.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private NetworkModule_ProvideTmdbApiServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public TmdbApiService get() {
    return provideTmdbApiService(retrofitBuilderProvider.get());
  }

  public static NetworkModule_ProvideTmdbApiServiceFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkModule_ProvideTmdbApiServiceFactory(retrofitBuilderProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module method into an exception instead of a
   * null service.
   */
  public static TmdbApiService provideTmdbApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbApiService(retrofitBuilder));
  }
}
