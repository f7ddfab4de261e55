/*
 * Builds WhoIsWatchingViewModel instances from seven dependency providers. create stores the
 * providers without querying any of them. Each later get() asks every provider for a value and
 * passes the results to newInstance, which calls the view model's constructor. newInstance can
 * also be called directly with ready objects, which skips the providers.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class WhoIsWatchingViewModel_Factory implements Factory<WhoIsWatchingViewModel> {
  // Each provider field is assigned once in the constructor and only read in get(). The seven
  // fields line up one-to-one with the view model's constructor parameters.
  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<ActivateurDePlaylist> activateurProvider;

  private final Provider<Context> contextProvider;

  // Private, so instances come only through create. It just stores the providers and resolves none
  // of them.
  private WhoIsWatchingViewModel_Factory(Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<ActivateurDePlaylist> activateurProvider, Provider<Context> contextProvider) {
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.activateurProvider = activateurProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WhoIsWatchingViewModel get() {
    // Java evaluates arguments left to right, so providers are queried in parameter order. If one
    // throws, construction stops and the later providers are not called. Whether each call yields
    // a fresh dependency depends on each provider's own binding, not on this factory.
    return newInstance(userProfileRepositoryProvider.get(), sessionRepositoryProvider.get(), playlistRepositoryProvider.get(), playbackRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), activateurProvider.get(), contextProvider.get());
  }

  public static WhoIsWatchingViewModel_Factory create(
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<ActivateurDePlaylist> activateurProvider, Provider<Context> contextProvider) {
    return new WhoIsWatchingViewModel_Factory(userProfileRepositoryProvider, sessionRepositoryProvider, playlistRepositoryProvider, playbackRepositoryProvider, supabasePlaylistRepositoryProvider, activateurProvider, contextProvider);
  }

  // Arguments are passed through in the view model constructor's order. All seven types differ, so
  // swapping two of them fails at compile time rather than silently.
  public static WhoIsWatchingViewModel newInstance(UserProfileRepository userProfileRepository,
      SessionRepository sessionRepository, PlaylistRepository playlistRepository,
      PlaybackRepository playbackRepository,
      SupabasePlaylistRepository supabasePlaylistRepository, ActivateurDePlaylist activateur,
      Context context) {
    return new WhoIsWatchingViewModel(userProfileRepository, sessionRepository, playlistRepository, playbackRepository, supabasePlaylistRepository, activateur, context);
  }
}
