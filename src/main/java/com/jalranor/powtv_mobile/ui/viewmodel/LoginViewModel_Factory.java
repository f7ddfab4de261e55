/*
 * Builds LoginViewModel instances for dependency injection from seven providers, one per
 * constructor argument. create() only stores the providers. get() pulls one value from each
 * provider and passes them to newInstance(), which calls the LoginViewModel constructor directly.
 * The factory keeps no state beyond its seven final provider references, so one factory can serve
 * any number of get() calls.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.auth.AuthRepository;
import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Each field matches one LoginViewModel constructor parameter. The order of the fields, the
   * create() arguments and the newInstance() arguments must all follow that constructor, or the
   * wrong repository reaches the wrong parameter when two types are compatible.
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  /**
   * Private, so instances come only from create(). The arguments are stored as given, with no null
   * check, so a missing provider shows up later as a NullPointerException inside get().
   */
  private LoginViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call asks every provider once, left to right in parameter order, and builds a new
    // LoginViewModel. Whether the repositories are shared between calls depends on how each
    // provider is scoped.
    return newInstance(repositoryProvider.get(), sessionRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get(), deviceRepositoryProvider.get(), authRepositoryProvider.get(), tmdbRepositoryProvider.get(), userProfileRepositoryProvider.get());
  }

  /**
   * Wraps the seven providers without calling any of them, so no repository is created until get()
   * runs.
   */
  public static LoginViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider) {
    return new LoginViewModel_Factory(repositoryProvider, sessionRepositoryProvider, supabasePlaylistRepositoryProvider, deviceRepositoryProvider, authRepositoryProvider, tmdbRepositoryProvider, userProfileRepositoryProvider);
  }

  /**
   * Constructs a LoginViewModel from dependencies that are already built, skipping the providers.
   * get() delegates here, and code that holds concrete repositories can call it directly.
   */
  public static LoginViewModel newInstance(PlaylistRepository repository,
      SessionRepository sessionRepository, SupabasePlaylistRepository supabasePlaylistRepository,
      DeviceRepository deviceRepository, AuthRepository authRepository,
      TmdbRepository tmdbRepository, UserProfileRepository userProfileRepository) {
    return new LoginViewModel(repository, sessionRepository, supabasePlaylistRepository, deviceRepository, authRepository, tmdbRepository, userProfileRepository);
  }
}
