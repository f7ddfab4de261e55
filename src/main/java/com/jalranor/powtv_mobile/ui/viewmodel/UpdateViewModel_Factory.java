/*
 * Builds an UpdateViewModel from providers for UpdateRepository, UpdateDownloader and
 * SupabasePlaylistRepository. create() stores them, and each get() resolves all three in order and
 * passes them to newInstance, which constructs a new view model per call.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.update.UpdateDownloader;
import com.jalranor.powtv_mobile.data.update.UpdateRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateRepository> updateRepositoryProvider;

  private final Provider<UpdateDownloader> updateDownloaderProvider;

  private final Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider;

  /**
   * Private, so create() is the only way to obtain a factory; providers are kept as given.
   */
  private UpdateViewModel_Factory(Provider<UpdateRepository> updateRepositoryProvider,
      Provider<UpdateDownloader> updateDownloaderProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider) {
    this.updateRepositoryProvider = updateRepositoryProvider;
    this.updateDownloaderProvider = updateDownloaderProvider;
    this.supabasePlaylistRepositoryProvider = supabasePlaylistRepositoryProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Resolution happens per call, so an unscoped UpdateDownloader binding yields a separate
    // downloader for each view model.
    return newInstance(updateRepositoryProvider.get(), updateDownloaderProvider.get(), supabasePlaylistRepositoryProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<UpdateRepository> updateRepositoryProvider,
      Provider<UpdateDownloader> updateDownloaderProvider,
      Provider<SupabasePlaylistRepository> supabasePlaylistRepositoryProvider) {
    return new UpdateViewModel_Factory(updateRepositoryProvider, updateDownloaderProvider, supabasePlaylistRepositoryProvider);
  }

  /**
   * Calls the constructor directly for callers with resolved dependencies; parameter order follows
   * the UpdateViewModel constructor.
   */
  public static UpdateViewModel newInstance(UpdateRepository updateRepository,
      UpdateDownloader updateDownloader,
      SupabasePlaylistRepository supabasePlaylistRepository) {
    return new UpdateViewModel(updateRepository, updateDownloader, supabasePlaylistRepository);
  }
}
