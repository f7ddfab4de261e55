/*
 * Builds EditPlaylistViewModel instances for Dagger from six dependencies: an Android Context, the
 * session, playlist, SupabasePlaylistRepository and playback repositories, and the
 * XtreamApiService. The create method stores one provider per dependency. Each get then pulls a
 * value from every provider in constructor order and passes them to newInstance, which calls the
 * constructor. No view model is cached, so each get yields a new one; whether the dependencies are
 * shared rests with how each provider is scoped.
 */
package com.jalranor.powtv_mobile.ui.screens.settings;

import android.content.Context;

import com.jalranor.powtv_mobile.data.api.XtreamApiService;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class EditPlaylistViewModel_Factory implements Provider<EditPlaylistViewModel> {
  // Supplies the Context that goes first into the constructor; which Context this is depends on
  // the binding behind the provider.
  private final Provider<Context> contextProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<XtreamApiService> apiServiceProvider;

  // Private; create is the only way in, and it hands the six providers over unchanged.
  private EditPlaylistViewModel_Factory(Provider<Context> contextProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<XtreamApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public EditPlaylistViewModel get() {
    // All six providers are called on every get, left to right, so if one throws, no view model is
    // built and the providers after it are never asked.
    return newInstance(contextProvider.get(), sessionRepositoryProvider.get(), playlistRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), playbackRepositoryProvider.get(), apiServiceProvider.get());
  }

  public static EditPlaylistViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<XtreamApiService> apiServiceProvider) {
    return new EditPlaylistViewModel_Factory(contextProvider, sessionRepositoryProvider, playlistRepositoryProvider, supabasePlaylistRepositoryProvider, playbackRepositoryProvider, apiServiceProvider);
  }

  // Builds the view model directly from ready instances, skipping the providers; get delegates
  // here.
  public static EditPlaylistViewModel newInstance(Context context,
      SessionRepository sessionRepository, PlaylistRepository playlistRepository,
      SupabasePlaylistRepository supabasePlaylistRepository,
      PlaybackRepository playbackRepository, XtreamApiService apiService) {
    return new EditPlaylistViewModel(context, sessionRepository, playlistRepository, supabasePlaylistRepository, playbackRepository, apiService);
  }
}
