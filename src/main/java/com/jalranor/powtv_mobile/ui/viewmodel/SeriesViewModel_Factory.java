/*
 * Constructs SeriesViewModel for Dagger from six providers, the Application and five repositories.
 * create stores the providers in a new factory. Each get() resolves all six and passes them to
 * newInstance, which calls the constructor directly. The factory holds only its final provider
 * fields and caches nothing, so each get() yields a new view model.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.app.Application;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SeriesViewModel_Factory implements Factory<SeriesViewModel> {
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<Application> appProvider;

  /**
   * Private; only create calls it, and it stores the providers without resolving any.
   */
  private SeriesViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider, Provider<Application> appProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.appProvider = appProvider;
  }

  @Override
  public SeriesViewModel get() {
    // Resolves the providers in constructor order, from the playlist repository to the
    // Application; an exception from any of them propagates before the view model is built.
    return newInstance(repositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get(), playbackRepositoryProvider.get(), traktRepositoryProvider.get(), appProvider.get());
  }

  /**
   * Static entry point taking one provider per constructor parameter, in the order the private
   * constructor expects.
   */
  public static SeriesViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider, Provider<Application> appProvider) {
    return new SeriesViewModel_Factory(repositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider, playbackRepositoryProvider, traktRepositoryProvider, appProvider);
  }

  /**
   * Direct construction for callers that already hold all six dependencies; the arguments pass
   * through unchanged.
   */
  public static SeriesViewModel newInstance(PlaylistRepository repository,
      SettingsRepository settingsRepository, SessionRepository sessionRepository,
      PlaybackRepository playbackRepository, TraktRepository traktRepository, Application app) {
    return new SeriesViewModel(repository, settingsRepository, sessionRepository, playbackRepository, traktRepository, app);
  }
}
