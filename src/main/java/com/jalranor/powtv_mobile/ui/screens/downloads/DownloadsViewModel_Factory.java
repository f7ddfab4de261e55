/*
 * Builds DownloadsViewModel objects: create() wraps one provider of the download repository, and
 * each get() takes a repository from it and hands it to newInstance, which calls the constructor
 * and returns a new view model.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads;

import com.jalranor.powtv_mobile.data.download.DownloadRepository;

import dagger.internal.Provider;

public final class DownloadsViewModel_Factory implements Provider {
  private final Provider downloadRepositoryProvider;

  private DownloadsViewModel_Factory(Provider downloadRepositoryProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
  }

  @Override
  public DownloadsViewModel get() {
    // A null from the provider passes this cast and reaches the constructor, while an object of
    // another class makes it throw ClassCastException.
    return newInstance((DownloadRepository) downloadRepositoryProvider.get());
  }

  public static DownloadsViewModel_Factory create(
      Provider downloadRepositoryProvider) {
    return new DownloadsViewModel_Factory(downloadRepositoryProvider);
  }

  public static DownloadsViewModel newInstance(DownloadRepository downloadRepository) {
    return new DownloadsViewModel(downloadRepository);
  }
}
