/*
 * Constructs SearchViewModel for Dagger from three providers: the playlist, settings and session
 * repositories. create stores them in a new factory. Each get() resolves all three and hands them
 * to newInstance, which calls the constructor, so every get() builds a fresh view model. Nothing
 * is cached here; whether repositories are shared depends on the providers.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private SearchViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Argument order is playlist, settings, session, which matches the constructor; a provider
    // that throws stops construction.
    return newInstance(repositoryProvider.get(), settingsRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SearchViewModel_Factory(repositoryProvider, settingsRepositoryProvider, sessionRepositoryProvider);
  }

  /**
   * For callers that already hold the dependencies; the arguments are forwarded unchanged to the
   * constructor.
   */
  public static SearchViewModel newInstance(PlaylistRepository repository,
      SettingsRepository settingsRepository, SessionRepository sessionRepository) {
    return new SearchViewModel(repository, settingsRepository, sessionRepository);
  }
}
