/*
 * Dagger factory for XtreamApiService: get() resolves a Retrofit.Builder from its provider and
 * passes it to NetworkModule.provideXtreamApiService.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.api.XtreamApiService;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideXtreamApiServiceFactory implements Factory<XtreamApiService> {
  /**
   * Resolved lazily: create() only stores this provider, and the builder is fetched when get()
   * runs.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private NetworkModule_ProvideXtreamApiServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public XtreamApiService get() {
    return provideXtreamApiService(retrofitBuilderProvider.get());
  }

  public static NetworkModule_ProvideXtreamApiServiceFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkModule_ProvideXtreamApiServiceFactory(retrofitBuilderProvider);
  }

  /**
   * Static path for a builder already in hand; a null from the module throws instead of being
   * returned.
   */
  public static XtreamApiService provideXtreamApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideXtreamApiService(retrofitBuilder));
  }
}
