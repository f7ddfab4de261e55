/*
 * Builds LiveTvViewModel instances from eight providers. create stores the providers, get asks
 * each one for a value and passes them to newInstance, and newInstance calls the constructor. Each
 * get call queries every provider again and returns a new view model. newInstance also accepts
 * ready objects, which bypasses the providers.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.app.Application;

import com.jalranor.powtv_mobile.data.epg.EpgRepository;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.recording.RecordingRepository;
import com.jalranor.powtv_mobile.data.reminder.ReminderRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveTvViewModel_Factory implements Factory<LiveTvViewModel> {
  /**
   * Supplies the PlaylistRepository, which the constructor takes first under the name repository.
   */
  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<ReminderRepository> reminderRepositoryProvider;

  /**
   * Supplies the Application, the last constructor argument here, whereas HomeViewModel takes its
   * Context first.
   */
  private final Provider<Application> appProvider;

  /**
   * Private, so instances come only through create; no provider is called until get.
   */
  private LiveTvViewModel_Factory(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<ReminderRepository> reminderRepositoryProvider,
      Provider<Application> appProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.reminderRepositoryProvider = reminderRepositoryProvider;
    this.appProvider = appProvider;
  }

  @Override
  public LiveTvViewModel get() {
    // Arguments are evaluated left to right, so providers are asked in field order, from the
    // playlist repository to the Application; if one throws, the constructor is never reached.
    return newInstance(repositoryProvider.get(), settingsRepositoryProvider.get(), epgRepositoryProvider.get(), sessionRepositoryProvider.get(), playbackRepositoryProvider.get(), recordingRepositoryProvider.get(), reminderRepositoryProvider.get(), appProvider.get());
  }

  /**
   * Each call returns a new factory; the provider order matches newInstance and the constructor.
   */
  public static LiveTvViewModel_Factory create(Provider<PlaylistRepository> repositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<ReminderRepository> reminderRepositoryProvider,
      Provider<Application> appProvider) {
    return new LiveTvViewModel_Factory(repositoryProvider, settingsRepositoryProvider, epgRepositoryProvider, sessionRepositoryProvider, playbackRepositoryProvider, recordingRepositoryProvider, reminderRepositoryProvider, appProvider);
  }

  /**
   * Passes all eight values through unchanged and in order, so it must be kept aligned with
   * LiveTvViewModel's constructor.
   */
  public static LiveTvViewModel newInstance(PlaylistRepository repository,
      SettingsRepository settingsRepository, EpgRepository epgRepository,
      SessionRepository sessionRepository, PlaybackRepository playbackRepository,
      RecordingRepository recordingRepository, ReminderRepository reminderRepository,
      Application app) {
    return new LiveTvViewModel(repository, settingsRepository, epgRepository, sessionRepository, playbackRepository, recordingRepository, reminderRepository, app);
  }
}
