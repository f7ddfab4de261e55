/*
 * Builds SeriesViewModel instances from seven Dagger providers. create stores the providers in a
 * new factory, and each get() call reads every provider once, casts each value to the type the
 * constructor expects, and passes them to newInstance, which calls the SeriesViewModel
 * constructor. Every get() call therefore yields a new view model. newInstance can also be called
 * directly with ready values, bypassing the providers.
 */
package com.jalranor.powtv_mobile.ui.screens.series;

import android.content.Context;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Provider;

/**
 * Providers are held as raw types, so these warnings are silenced, and type checking happens only
 * through the casts in get().
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SeriesViewModel_Factory implements Provider {
  private final Provider contextProvider;

  // Supplies the PlaylistRepository that becomes the view model's repository argument.
  private final Provider repositoryProvider;

  private final Provider tmdbRepositoryProvider;

  private final Provider settingsRepositoryProvider;

  private final Provider playbackRepositoryProvider;

  private final Provider sessionRepositoryProvider;

  private final Provider traktRepositoryProvider;

  // Private, so instances come only from create, which takes the providers in the same order.
  private SeriesViewModel_Factory(Provider contextProvider,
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
  public SeriesViewModel get() {
    // Each cast must match what its provider yields; a provider returning another type fails here
    // with ClassCastException. The argument order follows the constructor's parameter order.
    return newInstance((Context) contextProvider.get(), (PlaylistRepository) repositoryProvider.get(), (TmdbRepository) tmdbRepositoryProvider.get(), (SettingsRepository) settingsRepositoryProvider.get(), (PlaybackRepository) playbackRepositoryProvider.get(), (SessionRepository) sessionRepositoryProvider.get(), (TraktRepository) traktRepositoryProvider.get());
  }

  public static SeriesViewModel_Factory create(Provider contextProvider,
      Provider repositoryProvider,
      Provider tmdbRepositoryProvider,
      Provider settingsRepositoryProvider,
      Provider playbackRepositoryProvider,
      Provider sessionRepositoryProvider,
      Provider traktRepositoryProvider) {
    return new SeriesViewModel_Factory(contextProvider, repositoryProvider, tmdbRepositoryProvider, settingsRepositoryProvider, playbackRepositoryProvider, sessionRepositoryProvider, traktRepositoryProvider);
  }

  // Takes already built dependencies, so no provider is consulted and no casting happens on this
  // path.
  public static SeriesViewModel newInstance(Context context, PlaylistRepository repository,
      TmdbRepository tmdbRepository, SettingsRepository settingsRepository,
      PlaybackRepository playbackRepository, SessionRepository sessionRepository,
      TraktRepository traktRepository) {
    return new SeriesViewModel(context, repository, tmdbRepository, settingsRepository, playbackRepository, sessionRepository, traktRepository);
  }
}
