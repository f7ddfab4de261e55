/*
 * Builds DetailsViewModel instances from seven dependency providers. create stores the providers.
 * Each get call asks every provider for a value and hands the results to newInstance, which calls
 * the view-model constructor. The providers are final and never replaced, so one factory can build
 * any number of view models. Every step passes arguments by position: saved state first, the
 * download repository last. Reordering one parameter list without the others would pair values
 * with the wrong parameters.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.download.DownloadRepository;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DetailsViewModel_Factory implements Factory<DetailsViewModel> {
  /**
   * Supplies the SavedStateHandle. It is read only when get runs, never at construction.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Provider of the PlaylistRepository, passed as the constructor's second argument despite its
   * generic name.
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  /**
   * Private, so instances come only through create. It stores the providers without calling them,
   * so no dependency is built until get. A null provider is not rejected here and fails only at
   * the first get.
   */
  private DetailsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
  }

  /**
   * Calls all seven providers in field order on every invocation, and newInstance uses new, so
   * each call yields a distinct view model. Whether the dependencies are shared between view
   * models depends on how each provider scopes its value.
   */
  @Override
  public DetailsViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionRepositoryProvider.get(), tmdbRepositoryProvider.get(), playbackRepositoryProvider.get(), traktRepositoryProvider.get(), downloadRepositoryProvider.get());
  }

  /**
   * Static entry point for obtaining a factory. It forwards the providers unchanged and in the
   * same order to the private constructor.
   */
  public static DetailsViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider) {
    return new DetailsViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionRepositoryProvider, tmdbRepositoryProvider, playbackRepositoryProvider, traktRepositoryProvider, downloadRepositoryProvider);
  }

  /**
   * Constructs a view model directly from ready dependencies and bypasses the providers entirely.
   */
  public static DetailsViewModel newInstance(SavedStateHandle savedStateHandle,
      PlaylistRepository repository, SessionRepository sessionRepository,
      TmdbRepository tmdbRepository, PlaybackRepository playbackRepository,
      TraktRepository traktRepository, DownloadRepository downloadRepository) {
    return new DetailsViewModel(savedStateHandle, repository, sessionRepository, tmdbRepository, playbackRepository, traktRepository, downloadRepository);
  }
}
