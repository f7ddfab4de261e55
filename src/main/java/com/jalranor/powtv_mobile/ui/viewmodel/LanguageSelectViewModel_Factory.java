/*
 * Creates LanguageSelectViewModel from a single SettingsRepository provider. create wraps the
 * provider, and each get call fetches the repository and hands it to newInstance, which returns a
 * new view model every time.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LanguageSelectViewModel_Factory implements Factory<LanguageSelectViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private LanguageSelectViewModel_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public LanguageSelectViewModel get() {
    // The provider is asked on every call rather than once, so what each view model receives
    // depends on the provider's binding.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static LanguageSelectViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new LanguageSelectViewModel_Factory(settingsRepositoryProvider);
  }

  public static LanguageSelectViewModel newInstance(SettingsRepository settingsRepository) {
    return new LanguageSelectViewModel(settingsRepository);
  }
}
