/*
 * Creates EssaiViewModel objects from a single DeviceRepository provider. create wraps the
 * provider, and get asks it for a repository on each call and hands it to newInstance, which runs
 * the constructor.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.device.DeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EssaiViewModel_Factory implements Factory<EssaiViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private EssaiViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  /**
   * Each call builds a new view model.
   */
  @Override
  public EssaiViewModel get() {
    return newInstance(deviceRepositoryProvider.get());
  }

  public static EssaiViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new EssaiViewModel_Factory(deviceRepositoryProvider);
  }

  public static EssaiViewModel newInstance(DeviceRepository deviceRepository) {
    return new EssaiViewModel(deviceRepository);
  }
}
