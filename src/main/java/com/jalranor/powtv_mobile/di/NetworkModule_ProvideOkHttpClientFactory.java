/*
 * Dagger factory for the main OkHttpClient: get() resolves a Context and a ResolveurDns from their
 * providers and passes both to NetworkModule.provideOkHttpClient.
 */
package com.jalranor.powtv_mobile.di;

import android.content.Context;
import com.jalranor.powtv_mobile.data.network.ResolveurDns;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;
  private final Provider<ResolveurDns> resolveurDnsProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider, Provider<ResolveurDns> resolveurDnsProvider) {
    this.contextProvider = contextProvider;
    this.resolveurDnsProvider = resolveurDnsProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments go in the module method's order, context first; each get() asks both providers
    // again.
    return provideOkHttpClient(contextProvider.get(), resolveurDnsProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<Context> contextProvider, Provider<ResolveurDns> resolveurDnsProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(contextProvider, resolveurDnsProvider);
  }

  /**
   * Static path for inputs already at hand; checkNotNullFromProvides throws if the module returns
   * null.
   */
  public static OkHttpClient provideOkHttpClient(Context context, ResolveurDns resolveurDns) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(context, resolveurDns));
  }
}
