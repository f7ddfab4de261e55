/*
 * Constructs ProfileSelectionViewModel for Dagger from seven dependency providers. create stores
 * the providers in a new factory. Each get() call resolves all of them and passes the results to
 * newInstance, which invokes the view model constructor. Only the final provider fields are held
 * and nothing is cached, so the lifetime of each repository is decided by its provider.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Unlike the profile edit factory, Context is the last constructor argument here, so argument
 * order must follow this class's own constructor rather than a shared pattern.
 */
public final class ProfileSelectionViewModel_Factory implements Factory<ProfileSelectionViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private constructor, reached only through create; it records the seven providers without
   * calling any of them.
   */
  private ProfileSelectionViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<Context> contextProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileSelectionViewModel get() {
    // Calls get() on every provider each time, in constructor order from SessionRepository to
    // Context, so each call returns a new view model; if any provider throws, the exception
    // propagates and nothing is built.
    return newInstance(sessionRepositoryProvider.get(), playlistRepositoryProvider.get(), tmdbRepositoryProvider.get(), playbackRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), userProfileRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point taking one provider per constructor parameter, in the same order the
   * private constructor stores them.
   */
  public static ProfileSelectionViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<Context> contextProvider) {
    return new ProfileSelectionViewModel_Factory(sessionRepositoryProvider, playlistRepositoryProvider, tmdbRepositoryProvider, playbackRepositoryProvider, supabasePlaylistRepositoryProvider, userProfileRepositoryProvider, contextProvider);
  }

  /**
   * Direct construction path for callers that already have the seven dependencies; the arguments
   * are forwarded unchanged.
   */
  public static ProfileSelectionViewModel newInstance(SessionRepository sessionRepository,
      PlaylistRepository playlistRepository, TmdbRepository tmdbRepository,
      PlaybackRepository playbackRepository, SupabasePlaylistRepository supabasePlaylistRepository,
      UserProfileRepository userProfileRepository, Context context) {
    return new ProfileSelectionViewModel(sessionRepository, playlistRepository, tmdbRepository, playbackRepository, supabasePlaylistRepository, userProfileRepository, context);
  }
}
