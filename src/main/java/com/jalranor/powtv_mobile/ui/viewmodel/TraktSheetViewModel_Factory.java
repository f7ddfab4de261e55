/*
 * Builds a TraktSheetViewModel from three providers. create() keeps them, and get() resolves each
 * once in constructor order and passes them to newInstance, which returns a new view model on
 * every call.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktSheetViewModel_Factory implements Factory<TraktSheetViewModel> {
  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  /**
   * Private; stores the three providers without checks.
   */
  private TraktSheetViewModel_Factory(Provider<TraktRepository> traktRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider) {
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
  }

  @Override
  public TraktSheetViewModel get() {
    // If a provider throws, construction stops here, before the TraktSheetViewModel constructor
    // runs.
    return newInstance(traktRepositoryProvider.get(), playlistRepositoryProvider.get(), tmdbRepositoryProvider.get());
  }

  public static TraktSheetViewModel_Factory create(
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider) {
    return new TraktSheetViewModel_Factory(traktRepositoryProvider, playlistRepositoryProvider, tmdbRepositoryProvider);
  }

  /**
   * Lets callers that already hold resolved repositories build the view model without providers;
   * argument order must match the constructor.
   */
  public static TraktSheetViewModel newInstance(TraktRepository traktRepository,
      PlaylistRepository playlistRepository, TmdbRepository tmdbRepository) {
    return new TraktSheetViewModel(traktRepository, playlistRepository, tmdbRepository);
  }
}
