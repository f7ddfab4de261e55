/*
 * Builds MoviesViewModel instances from six providers: five repositories and the Application.
 * create() only stores the providers. get() calls each provider once in constructor order and
 * hands the results to newInstance(), which invokes the MoviesViewModel constructor.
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

public final class MoviesViewModel_Factory implements Factory<MoviesViewModel> {
  /**
   * Field order follows the MoviesViewModel constructor. Adding or reordering a constructor
   * parameter needs matching changes in the fields, in both constructors and in newInstance().
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<Application> appProvider;

  private MoviesViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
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
  public MoviesViewModel get() {
    // A new MoviesViewModel is built on every call. Providers are called left to right, so any
    // side effects of building one repository happen before the next one is requested.
    return newInstance(repositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get(), playbackRepositoryProvider.get(), traktRepositoryProvider.get(), appProvider.get());
  }

  /**
   * Wraps the providers without calling them, so no dependency is created until get() is called.
   */
  public static MoviesViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider, Provider<Application> appProvider) {
    return new MoviesViewModel_Factory(repositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider, playbackRepositoryProvider, traktRepositoryProvider, appProvider);
  }

  /**
   * Builds the ViewModel directly from ready dependencies. get() uses this path, and it also works
   * without any providers.
   */
  public static MoviesViewModel newInstance(PlaylistRepository repository,
      SettingsRepository settingsRepository, SessionRepository sessionRepository,
      PlaybackRepository playbackRepository, TraktRepository traktRepository, Application app) {
    return new MoviesViewModel(repository, settingsRepository, sessionRepository, playbackRepository, traktRepository, app);
  }
}
