/*
 * Creates HistoryViewModel objects from a playback-repository provider and a playlist-repository
 * provider. create stores both, and get asks each for a value on every call and passes them,
 * playback first, to newInstance, which calls the constructor and so yields a new view model each
 * time.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  /**
   * Private and reached only through create. It holds the providers without resolving them until
   * get runs.
   */
  private HistoryViewModel_Factory(Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(playbackRepositoryProvider.get(), playlistRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    return new HistoryViewModel_Factory(playbackRepositoryProvider, playlistRepositoryProvider);
  }

  /**
   * Builds a view model directly from already resolved repositories, skipping the providers.
   */
  public static HistoryViewModel newInstance(PlaybackRepository playbackRepository,
      PlaylistRepository playlistRepository) {
    return new HistoryViewModel(playbackRepository, playlistRepository);
  }
}
