/*
 * Dagger factory for the Retrofit.Builder that the API service factories consume: get() resolves a
 * Gson and an OkHttpClient from their providers and passes both to NetworkModule.provideRetrofit.
 */
package com.jalranor.powtv_mobile.di;

import com.google.gson.Gson;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit.Builder> {
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideRetrofitFactory(Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Gson is resolved before the client; each get() returns the module's result for the pair it
    // just resolved.
    return provideRetrofit(gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(gsonProvider, okHttpClientProvider);
  }

  /**
   * Throws rather than return a null builder.
   */
  public static Retrofit.Builder provideRetrofit(Gson gson, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(gson, okHttpClient));
  }
}
