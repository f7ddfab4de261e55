/*
 * Builds a SplashViewModel from seven providers. create() stores them, and each get() resolves
 * every provider once and passes the results to newInstance. newInstance calls the SplashViewModel
 * constructor with new, so every get() returns a distinct view model. newInstance can also be used
 * on its own when the dependencies are already resolved.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.auth.AuthRepository;
import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * PlaylistRepository and SupabasePlaylistRepository are held as separate providers and passed as
   * the fifth and sixth constructor arguments.
   */
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  /**
   * Private, so only create() makes instances. Providers are stored without checks and are first
   * dereferenced in get().
   */
  private SplashViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Arguments are evaluated left to right, so providers are queried in constructor order. An
    // exception from any provider propagates out of get() and no view model is built.
    return newInstance(sessionRepositoryProvider.get(), deviceRepositoryProvider.get(), authRepositoryProvider.get(), settingsRepositoryProvider.get(), playlistRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), userProfileRepositoryProvider.get());
  }

  /**
   * Static entry point for the graph; it does nothing beyond calling the private constructor.
   */
  public static SplashViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    return new SplashViewModel_Factory(sessionRepositoryProvider, deviceRepositoryProvider, authRepositoryProvider, settingsRepositoryProvider, playlistRepositoryProvider, supabasePlaylistRepositoryProvider, userProfileRepositoryProvider);
  }

  /**
   * Mirrors the SplashViewModel constructor's parameter order exactly; keep it aligned with get()
   * and the constructor when parameters change.
   */
  public static SplashViewModel newInstance(SessionRepository sessionRepository,
      DeviceRepository deviceRepository, AuthRepository authRepository,
      SettingsRepository settingsRepository, PlaylistRepository playlistRepository,
      SupabasePlaylistRepository supabasePlaylistRepository,
      UserProfileRepository userProfileRepository) {
    return new SplashViewModel(sessionRepository, deviceRepository, authRepository, settingsRepository, playlistRepository, supabasePlaylistRepository, userProfileRepository);
  }
}
