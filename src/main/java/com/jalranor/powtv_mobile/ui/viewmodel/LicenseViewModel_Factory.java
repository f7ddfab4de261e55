/*
 * Creates LicenseViewModel from a DeviceRepository provider and an AuthRepository provider. create
 * stores both providers, and each get call fetches one value from each and passes them to
 * newInstance, which returns a new view model.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.auth.AuthRepository;
import com.jalranor.powtv_mobile.data.device.DeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LicenseViewModel_Factory implements Factory<LicenseViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Private, so the only way to build the factory is create; the providers are stored without
   * being called.
   */
  private LicenseViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public LicenseViewModel get() {
    // Because Java evaluates arguments left to right, the device repository is fetched before the
    // auth repository.
    return newInstance(deviceRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static LicenseViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new LicenseViewModel_Factory(deviceRepositoryProvider, authRepositoryProvider);
  }

  /**
   * The argument order must match LicenseViewModel's constructor: device first, auth second.
   */
  public static LicenseViewModel newInstance(DeviceRepository deviceRepository,
      AuthRepository authRepository) {
    return new LicenseViewModel(deviceRepository, authRepository);
  }
}
