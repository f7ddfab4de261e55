/*
 * Dagger factory for the media OkHttpClient, which depends only on ResolveurDns: get() resolves it
 * from the provider and passes it to NetworkModule.provideMediaOkHttpClient.
 */
package com.jalranor.powtv_mobile.di;

import com.jalranor.powtv_mobile.data.network.ResolveurDns;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideMediaOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<ResolveurDns> resolveurDnsProvider;

  private NetworkModule_ProvideMediaOkHttpClientFactory(Provider<ResolveurDns> resolveurDnsProvider) {
    this.resolveurDnsProvider = resolveurDnsProvider;
  }

  @Override
  public OkHttpClient get() {
    // The provider is asked again on every get(), so the provider decides whether ResolveurDns
    // instances are shared.
    return provideMediaOkHttpClient(resolveurDnsProvider.get());
  }

  public static NetworkModule_ProvideMediaOkHttpClientFactory create(Provider<ResolveurDns> resolveurDnsProvider) {
    return new NetworkModule_ProvideMediaOkHttpClientFactory(resolveurDnsProvider);
  }

  /**
   * Throws instead of returning a null client.
   */
  public static OkHttpClient provideMediaOkHttpClient(ResolveurDns resolveurDns) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMediaOkHttpClient(resolveurDns));
  }
}
