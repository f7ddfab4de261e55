/*
 * Builds PlaylistSwitchViewModel instances from three providers: session, user profile and
 * ActivateurDePlaylist. create() stores them. get() resolves each one once in constructor order
 * and passes the results to newInstance(), which calls the constructor.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Provider fields follow constructor order. Changing the PlaylistSwitchViewModel constructor
 * requires matching edits here, in create() and in newInstance().
 */
public final class PlaylistSwitchViewModel_Factory implements Factory<PlaylistSwitchViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  private final Provider<ActivateurDePlaylist> activateurProvider;

  private PlaylistSwitchViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<ActivateurDePlaylist> activateurProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
    this.activateurProvider = activateurProvider;
  }

  @Override
  public PlaylistSwitchViewModel get() {
    // Each call resolves all three providers left to right and returns a new
    // PlaylistSwitchViewModel.
    return newInstance(sessionRepositoryProvider.get(), userProfileRepositoryProvider.get(), activateurProvider.get());
  }

  public static PlaylistSwitchViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<ActivateurDePlaylist> activateurProvider) {
    return new PlaylistSwitchViewModel_Factory(sessionRepositoryProvider, userProfileRepositoryProvider, activateurProvider);
  }

  /**
   * Builds the ViewModel directly from ready dependencies, skipping the providers.
   */
  public static PlaylistSwitchViewModel newInstance(SessionRepository sessionRepository,
      UserProfileRepository userProfileRepository, ActivateurDePlaylist activateur) {
    return new PlaylistSwitchViewModel(sessionRepository, userProfileRepository, activateur);
  }
}
