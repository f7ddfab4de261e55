/*
 * Builds CategoryGridViewModel from four providers: a SavedStateHandle and the playlist, settings
 * and session repositories. create() stores the providers, and get() draws one value from each and
 * passes them to newInstance(), which calls the constructor. newInstance() can also be used
 * directly with values already in hand.
 */
package com.jalranor.powtv_mobile.ui.screens.category;

import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Provider;

public final class CategoryGridViewModel_Factory implements Provider<CategoryGridViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private CategoryGridViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Each call asks every provider anew and returns a new view model. Argument order must match the
   * constructor's parameter order, which is also the order in which the providers are queried.
   */
  @Override
  public CategoryGridViewModel get() {
    return newInstance(savedStateHandleProvider.get(), playlistRepositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static CategoryGridViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new CategoryGridViewModel_Factory(savedStateHandleProvider, playlistRepositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider);
  }

  /**
   * Plain constructor call with no checks, so any null passed in reaches the view model unchanged.
   */
  public static CategoryGridViewModel newInstance(SavedStateHandle savedStateHandle,
      PlaylistRepository playlistRepository, SettingsRepository settingsRepository,
      SessionRepository sessionRepository) {
    return new CategoryGridViewModel(savedStateHandle, playlistRepository, settingsRepository, sessionRepository);
  }
}
