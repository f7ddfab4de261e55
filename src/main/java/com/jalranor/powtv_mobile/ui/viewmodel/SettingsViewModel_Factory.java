/*
 * Builds a SettingsViewModel on demand from fourteen dependency providers. An instance comes from
 * create(), which stores the providers unchanged. Each get() asks every provider for its current
 * value and hands the results to newInstance, which calls the SettingsViewModel constructor.
 * Because newInstance uses new, every get() yields a distinct view model; whether the repositories
 * inside are shared depends on how each provider is bound. newInstance can also be called directly
 * when the dependencies are already at hand, skipping the providers entirely.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.download.DownloadRepository;
import com.jalranor.powtv_mobile.data.epg.EpgRepository;
import com.jalranor.powtv_mobile.data.network.ResolveurDns;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.recording.RecordingRepository;
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Implements Dagger's Factory so the graph can request view models through the single get()
 * method. The class is final and its constructor private, so create() is the only way in.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Each provider field is read only in get() and none is resolved at construction, so a failure
   * while building a dependency surfaces from get(), not from create().
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<SubtitleRepository> subtitleRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<UserProfileRepository> userProfileRepositoryProvider;

  private final Provider<ResolveurDns> resolveurDnsProvider;

  private final Provider<ActivateurDePlaylist> activateurProvider;

  /**
   * Supplies the Android Context passed as the last constructor argument; which Context instance
   * comes back is decided by the binding behind this provider.
   */
  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create(). Providers are stored without null checks, so a
   * null provider shows up as a NullPointerException when get() dereferences it.
   */
  private SettingsViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<ResolveurDns> resolveurDnsProvider,
      Provider<ActivateurDePlaylist> activateurProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.subtitleRepositoryProvider = subtitleRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.userProfileRepositoryProvider = userProfileRepositoryProvider;
    this.resolveurDnsProvider = resolveurDnsProvider;
    this.activateurProvider = activateurProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Java evaluates these arguments left to right, so the providers are queried in the order of
    // the constructor's parameters, one get() each; an unscoped binding is therefore built anew
    // for every view model. A new constructor parameter needs a matching field, constructor
    // argument, create() parameter and newInstance() argument, all in the same position.
    return newInstance(repositoryProvider.get(), sessionRepositoryProvider.get(), settingsRepositoryProvider.get(), epgRepositoryProvider.get(), playbackRepositoryProvider.get(), downloadRepositoryProvider.get(), deviceRepositoryProvider.get(), subtitleRepositoryProvider.get(), traktRepositoryProvider.get(), recordingRepositoryProvider.get(), userProfileRepositoryProvider.get(), resolveurDnsProvider.get(), activateurProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point for wiring the factory into the graph. It does nothing beyond the private
   * constructor, so no dependency is resolved at this point.
   */
  public static SettingsViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<UserProfileRepository> userProfileRepositoryProvider,
      Provider<ResolveurDns> resolveurDnsProvider,
      Provider<ActivateurDePlaylist> activateurProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(repositoryProvider, sessionRepositoryProvider, settingsRepositoryProvider, epgRepositoryProvider, playbackRepositoryProvider, downloadRepositoryProvider, deviceRepositoryProvider, subtitleRepositoryProvider, traktRepositoryProvider, recordingRepositoryProvider, userProfileRepositoryProvider, resolveurDnsProvider, activateurProvider, contextProvider);
  }

  /**
   * Calls the constructor with already resolved dependencies, in the same fourteen-argument order
   * get() uses. Nothing is cached or checked here, so a null argument reaches the
   * SettingsViewModel constructor as is.
   */
  public static SettingsViewModel newInstance(PlaylistRepository repository,
      SessionRepository sessionRepository, SettingsRepository settingsRepository,
      EpgRepository epgRepository, PlaybackRepository playbackRepository,
      DownloadRepository downloadRepository, DeviceRepository deviceRepository,
      SubtitleRepository subtitleRepository, TraktRepository traktRepository,
      RecordingRepository recordingRepository, UserProfileRepository userProfileRepository,
      ResolveurDns resolveurDns, ActivateurDePlaylist activateur, Context context) {
    return new SettingsViewModel(repository, sessionRepository, settingsRepository, epgRepository, playbackRepository, downloadRepository, deviceRepository, subtitleRepository, traktRepository, recordingRepository, userProfileRepository, resolveurDns, activateur, context);
  }
}
