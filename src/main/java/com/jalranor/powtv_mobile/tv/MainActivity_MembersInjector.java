/*
 * Fills MainActivity's deviceRepository field. injectMembers asks the held DeviceRepository
 * provider for a value and passes it to the static injectDeviceRepository. Other code can call
 * that static method with an instance it already has.
 */
package com.jalranor.powtv_mobile.tv;

import com.jalranor.powtv_mobile.data.device.DeviceRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private MainActivity_MembersInjector(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each injection calls get() again, so whether two activities receive the same repository
    // depends only on how the provider is scoped.
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new MainActivity_MembersInjector(deviceRepositoryProvider);
  }

  public static void injectDeviceRepository(MainActivity instance,
      DeviceRepository deviceRepository) {
    // A direct field write from this package, so the field must not be made private or renamed
    // without changing this line.
    instance.deviceRepository = deviceRepository;
  }
}
