/*
 * Builds CategoryVisibilityViewModel instances for Dagger. The create method stores three
 * providers. Each get call then pulls one value from every provider and hands them to newInstance,
 * which calls the constructor. Nothing is cached here, so how far the SavedStateHandle and
 * repositories are shared depends only on how the passed providers are scoped.
 */
package com.jalranor.powtv_mobile.ui.screens.settings;

import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CategoryVisibilityViewModel_Factory implements Provider<CategoryVisibilityViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  // Private, so instances come only through create, which passes the providers through in the same
  // order.
  private CategoryVisibilityViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public CategoryVisibilityViewModel get() {
    // Each call asks all three providers again and builds a new view model; the arguments follow
    // the constructor's parameter order: handle, playlist repository, settings repository.
    return newInstance(savedStateHandleProvider.get(), playlistRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static CategoryVisibilityViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new CategoryVisibilityViewModel_Factory(savedStateHandleProvider, playlistRepositoryProvider, settingsRepositoryProvider);
  }

  // Lets code that already holds the three dependencies build the view model without providers;
  // get uses it too.
  public static CategoryVisibilityViewModel newInstance(SavedStateHandle savedStateHandle,
      PlaylistRepository playlistRepository, SettingsRepository settingsRepository) {
    return new CategoryVisibilityViewModel(savedStateHandle, playlistRepository, settingsRepository);
  }
}
