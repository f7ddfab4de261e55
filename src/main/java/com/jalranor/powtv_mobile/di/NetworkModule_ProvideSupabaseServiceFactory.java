/*
 * Dagger factory for SupabaseService: each get() resolves a Retrofit.Builder from its provider and
 * passes it to NetworkModule.provideSupabaseService, which returns the service.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.api.SupabaseService;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideSupabaseServiceFactory implements Factory<SupabaseService> {
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private NetworkModule_ProvideSupabaseServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public SupabaseService get() {
    // Nothing is cached here: every call asks the module for a service again.
    return provideSupabaseService(retrofitBuilderProvider.get());
  }

  public static NetworkModule_ProvideSupabaseServiceFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkModule_ProvideSupabaseServiceFactory(retrofitBuilderProvider);
  }

  /**
   * Static form for callers that already hold a builder; a null result throws.
   */
  public static SupabaseService provideSupabaseService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSupabaseService(retrofitBuilder));
  }
}
