/*
 * Dagger factory for OpenSubtitlesApiService: get() resolves a Retrofit.Builder and hands it to
 * NetworkModule.provideOpenSubtitlesApiService, which returns the service.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideOpenSubtitlesApiServiceFactory implements Factory<OpenSubtitlesApiService> {
  /**
   * The input is a Retrofit.Builder, not a finished Retrofit; the same builder type feeds the
   * Supabase, TMDB, Trakt and Xtream factories.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private NetworkModule_ProvideOpenSubtitlesApiServiceFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public OpenSubtitlesApiService get() {
    return provideOpenSubtitlesApiService(retrofitBuilderProvider.get());
  }

  public static NetworkModule_ProvideOpenSubtitlesApiServiceFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new NetworkModule_ProvideOpenSubtitlesApiServiceFactory(retrofitBuilderProvider);
  }

  /**
   * A null service from the module throws here.
   */
  public static OpenSubtitlesApiService provideOpenSubtitlesApiService(Retrofit.Builder retrofitBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOpenSubtitlesApiService(retrofitBuilder));
  }
}
