/*
 * Builds TmdbListViewModel instances for Dagger from a SavedStateHandle plus the playlist, TMDB,
 * settings and session repositories. The create method stores the five providers. Each get pulls
 * one value from every provider, in the constructor's parameter order, and passes them to
 * newInstance, which calls the constructor. Nothing is kept between calls, so each get yields a
 * new view model, and any sharing of the dependencies comes only from how the passed providers are
 * scoped.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb;

import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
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
public final class TmdbListViewModel_Factory implements Provider<TmdbListViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  // Private; create is the only entry point, and it passes the providers through in the same
  // order.
  private TmdbListViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public TmdbListViewModel get() {
    // Every call queries all five providers left to right; if one throws, construction stops
    // before the view model exists, and later providers are not asked.
    return newInstance(savedStateHandleProvider.get(), playlistRepositoryProvider.get(), tmdbRepositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static TmdbListViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new TmdbListViewModel_Factory(savedStateHandleProvider, playlistRepositoryProvider, tmdbRepositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider);
  }

  // Static path for building the view model from ready instances without providers; get delegates
  // here.
  public static TmdbListViewModel newInstance(SavedStateHandle savedStateHandle,
      PlaylistRepository playlistRepository, TmdbRepository tmdbRepository,
      SettingsRepository settingsRepository, SessionRepository sessionRepository) {
    return new TmdbListViewModel(savedStateHandle, playlistRepository, tmdbRepository, settingsRepository, sessionRepository);
  }
}
