/*
 * Constructs ProfileInfoEditViewModel for Dagger from eight dependency providers. create wraps the
 * providers in a new factory. Each later get() asks every provider for its current value and hands
 * the eight results to newInstance, which calls the view model constructor directly. The factory
 * keeps only its final provider fields and adds no caching, so whether two view models share a
 * repository depends on each provider, not on this class.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.api.XtreamApiService;
import com.jalranor.powtv_mobile.data.epg.EpgRepository;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Every constructor argument comes from a provider, so dependencies are resolved when get() is
 * called rather than when the factory is built.
 */
public final class ProfileInfoEditViewModel_Factory implements Factory<ProfileInfoEditViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<XtreamApiService> apiServiceProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  /**
   * Private, so instances come only from create; it only stores the references and invokes none of
   * the providers.
   */
  private ProfileInfoEditViewModel_Factory(Provider<Context> contextProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<XtreamApiService> apiServiceProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public ProfileInfoEditViewModel get() {
    // Resolves all eight providers on every call, in the constructor's parameter order from
    // Context to EpgRepository, so two calls give two separate view models; an exception from any
    // provider propagates and no view model is built.
    return newInstance(contextProvider.get(), sessionRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), apiServiceProvider.get(), playlistRepositoryProvider.get(), settingsRepositoryProvider.get(), playbackRepositoryProvider.get(), epgRepositoryProvider.get());
  }

  /**
   * Static entry point that pairs one provider with each constructor parameter; it does no checks
   * of its own.
   */
  public static ProfileInfoEditViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<XtreamApiService> apiServiceProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider) {
    return new ProfileInfoEditViewModel_Factory(contextProvider, sessionRepositoryProvider, supabasePlaylistRepositoryProvider, apiServiceProvider, playlistRepositoryProvider, settingsRepositoryProvider, playbackRepositoryProvider, epgRepositoryProvider);
  }

  /**
   * Skips the providers for callers that already hold the dependencies, and forwards the arguments
   * unchanged to the constructor.
   */
  public static ProfileInfoEditViewModel newInstance(Context context,
      SessionRepository sessionRepository, SupabasePlaylistRepository supabasePlaylistRepository,
      XtreamApiService apiService, PlaylistRepository playlistRepository,
      SettingsRepository settingsRepository, PlaybackRepository playbackRepository,
      EpgRepository epgRepository) {
    return new ProfileInfoEditViewModel(context, sessionRepository, supabasePlaylistRepository, apiService, playlistRepository, settingsRepository, playbackRepository, epgRepository);
  }
}
