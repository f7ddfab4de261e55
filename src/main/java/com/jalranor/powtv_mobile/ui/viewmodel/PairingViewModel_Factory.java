/*
 * Builds PairingViewModel instances from five providers: the Supabase service plus four
 * repositories. create() stores the providers without calling them. get() draws one value from
 * each provider in constructor order and passes them to newInstance(), which calls the
 * PairingViewModel constructor. Only the final provider references are held, so repeated get()
 * calls share no state through the factory.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.api.SupabaseService;
import com.jalranor.powtv_mobile.data.auth.AuthRepository;
import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PairingViewModel_Factory implements Factory<PairingViewModel> {
  /**
   * Field order mirrors the PairingViewModel constructor. The fields, both constructors and
   * newInstance() must change together whenever that constructor changes.
   */
  private final Provider<SupabaseService> supabaseServiceProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  /**
   * Private, so create() is the only way in. Providers are stored unchecked, and a null one fails
   * only when get() calls it.
   */
  private PairingViewModel_Factory(Provider<SupabaseService> supabaseServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider) {
    this.supabaseServiceProvider = supabaseServiceProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
  }

  @Override
  public PairingViewModel get() {
    // Each call resolves all five providers left to right and returns a new PairingViewModel.
    // Whether the service and repositories are reused depends on each provider's scope.
    return newInstance(supabaseServiceProvider.get(), deviceRepositoryProvider.get(), authRepositoryProvider.get(), userProfileRepositoryProvider.get(), supabasePlaylistRepositoryProvider.get());
  }

  /**
   * Wraps the providers without resolving them, so nothing is built until get() runs.
   */
  public static PairingViewModel_Factory create(Provider<SupabaseService> supabaseServiceProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider) {
    return new PairingViewModel_Factory(supabaseServiceProvider, deviceRepositoryProvider, authRepositoryProvider, userProfileRepositoryProvider, supabasePlaylistRepositoryProvider);
  }

  /**
   * Builds a PairingViewModel directly from ready dependencies. get() delegates here, and code
   * holding concrete instances can use it without providers.
   */
  public static PairingViewModel newInstance(SupabaseService supabaseService,
      DeviceRepository deviceRepository, AuthRepository authRepository,
      UserProfileRepository userProfileRepository,
      SupabasePlaylistRepository supabasePlaylistRepository) {
    return new PairingViewModel(supabaseService, deviceRepository, authRepository, userProfileRepository, supabasePlaylistRepository);
  }
}
