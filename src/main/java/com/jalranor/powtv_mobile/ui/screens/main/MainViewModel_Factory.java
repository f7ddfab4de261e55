/*
 * Builds MainViewModel objects from four providers: the session, Trakt and playlist repositories
 * and an ActivateurDePlaylist. create() stores the providers, and every get() pulls one value from
 * each in that fixed order, casts it and hands all four to newInstance, which calls the
 * constructor, so each get() yields a new view model. newInstance can also be called directly with
 * ready objects, skipping the providers.
 */
package com.jalranor.powtv_mobile.ui.screens.main;

import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Provider;

public final class MainViewModel_Factory implements Provider {
  private final Provider sessionRepositoryProvider;

  private final Provider traktRepositoryProvider;

  private final Provider playlistRepositoryProvider;

  private final Provider activateurProvider;

  private MainViewModel_Factory(Provider sessionRepositoryProvider,
      Provider traktRepositoryProvider,
      Provider playlistRepositoryProvider,
      Provider activateurProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.activateurProvider = activateurProvider;
  }

  @Override
  public MainViewModel get() {
    // Java evaluates these arguments left to right, so the providers are read in constructor
    // order; a null from any of them passes its cast unchanged and reaches the MainViewModel
    // constructor, while an object of another class throws ClassCastException.
    return newInstance((SessionRepository) sessionRepositoryProvider.get(), (TraktRepository) traktRepositoryProvider.get(), (PlaylistRepository) playlistRepositoryProvider.get(), (ActivateurDePlaylist) activateurProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider sessionRepositoryProvider,
      Provider traktRepositoryProvider,
      Provider playlistRepositoryProvider,
      Provider activateurProvider) {
    return new MainViewModel_Factory(sessionRepositoryProvider, traktRepositoryProvider, playlistRepositoryProvider, activateurProvider);
  }

  public static MainViewModel newInstance(SessionRepository sessionRepository,
      TraktRepository traktRepository, PlaylistRepository playlistRepository,
      ActivateurDePlaylist activateur) {
    return new MainViewModel(sessionRepository, traktRepository, playlistRepository, activateur);
  }
}
