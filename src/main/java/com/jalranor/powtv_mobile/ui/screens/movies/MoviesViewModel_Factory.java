/*
 * Builds MoviesViewModel objects from seven providers: an Android Context and the playlist, TMDB,
 * settings, playback, session and Trakt repositories. create() keeps the providers in private
 * fields, and each get() calls every provider once, left to right, casts the results and passes
 * them to newInstance, which runs the constructor, so each get() yields a new view model.
 * newInstance takes already-built objects and skips the providers entirely.
 */
package com.jalranor.powtv_mobile.ui.screens.movies;

import android.content.Context;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Provider;

public final class MoviesViewModel_Factory implements Provider {
  private final Provider contextProvider;

  /**
   * Supplies the PlaylistRepository, which the constructor receives as its second argument under
   * the plain name repository.
   */
  private final Provider repositoryProvider;

  private final Provider tmdbRepositoryProvider;

  private final Provider settingsRepositoryProvider;

  private final Provider playbackRepositoryProvider;

  private final Provider sessionRepositoryProvider;

  private final Provider traktRepositoryProvider;

  private MoviesViewModel_Factory(Provider contextProvider,
      Provider repositoryProvider,
      Provider tmdbRepositoryProvider,
      Provider settingsRepositoryProvider,
      Provider playbackRepositoryProvider,
      Provider sessionRepositoryProvider,
      Provider traktRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
  }

  @Override
  public MoviesViewModel get() {
    // The argument order must match the constructor: context first, then the playlist, TMDB,
    // settings, playback, session and Trakt repositories. A provider that returns an object of
    // another class makes its cast throw ClassCastException, and a null passes through to the
    // constructor.
    return newInstance((Context) contextProvider.get(), (PlaylistRepository) repositoryProvider.get(), (TmdbRepository) tmdbRepositoryProvider.get(), (SettingsRepository) settingsRepositoryProvider.get(), (PlaybackRepository) playbackRepositoryProvider.get(), (SessionRepository) sessionRepositoryProvider.get(), (TraktRepository) traktRepositoryProvider.get());
  }

  public static MoviesViewModel_Factory create(Provider contextProvider,
      Provider repositoryProvider,
      Provider tmdbRepositoryProvider,
      Provider settingsRepositoryProvider,
      Provider playbackRepositoryProvider,
      Provider sessionRepositoryProvider,
      Provider traktRepositoryProvider) {
    return new MoviesViewModel_Factory(contextProvider, repositoryProvider, tmdbRepositoryProvider, settingsRepositoryProvider, playbackRepositoryProvider, sessionRepositoryProvider, traktRepositoryProvider);
  }

  public static MoviesViewModel newInstance(Context context, PlaylistRepository repository,
      TmdbRepository tmdbRepository, SettingsRepository settingsRepository,
      PlaybackRepository playbackRepository, SessionRepository sessionRepository,
      TraktRepository traktRepository) {
    return new MoviesViewModel(context, repository, tmdbRepository, settingsRepository, playbackRepository, sessionRepository, traktRepository);
  }
}
