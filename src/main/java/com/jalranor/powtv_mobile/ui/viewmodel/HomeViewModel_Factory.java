/*
 * Builds HomeViewModel instances from nine providers. create stores the providers, get pulls one
 * value from each and passes them to newInstance, and newInstance calls the constructor directly.
 * Because the factory holds providers rather than values, every get call asks each provider again
 * and returns a new view model. Whether the repositories behind those providers are shared depends
 * on how they are bound elsewhere. newInstance can also be called with ready objects, which skips
 * the providers entirely.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.epg.EpgRepository;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Supplies the Context that goes first to the constructor; the field order follows the
   * constructor's parameter order.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the PlaylistRepository, which the constructor takes under the plain name repository.
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  /**
   * Supplies the last constructor argument, so it is asked for after all the other providers.
   */
  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  /**
   * Private, so instances come only through create; it stores the providers without calling any of
   * them, so no dependency is built until get runs.
   */
  private HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlaylistRepository> repositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Java evaluates these arguments left to right, so the providers are asked in field order,
    // Context first and UserProfileRepository ninth. If one provider throws, the providers after
    // it are never asked and the constructor does not run.
    return newInstance(contextProvider.get(), repositoryProvider.get(), tmdbRepositoryProvider.get(), playbackRepositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get(), epgRepositoryProvider.get(), traktRepositoryProvider.get(), userProfileRepositoryProvider.get());
  }

  /**
   * Static entry point for wiring; each call returns a new factory wrapping the given providers,
   * taken in the same order as the constructor's parameters.
   */
  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlaylistRepository> repositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    return new HomeViewModel_Factory(contextProvider, repositoryProvider, tmdbRepositoryProvider, playbackRepositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider, epgRepositoryProvider, traktRepositoryProvider, userProfileRepositoryProvider);
  }

  /**
   * Passes the arguments straight through in the same order, so this parameter list must stay
   * aligned with HomeViewModel's constructor, for example Context first and UserProfileRepository
   * ninth.
   */
  public static HomeViewModel newInstance(Context context, PlaylistRepository repository,
      TmdbRepository tmdbRepository, PlaybackRepository playbackRepository,
      SettingsRepository settingsRepository, SessionRepository sessionRepository,
      EpgRepository epgRepository, TraktRepository traktRepository,
      UserProfileRepository userProfileRepository) {
    return new HomeViewModel(context, repository, tmdbRepository, playbackRepository, settingsRepository, sessionRepository, epgRepository, traktRepository, userProfileRepository);
  }
}
