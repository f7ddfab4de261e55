/*
 * Builds PlayerViewModel objects from five providers: the playback, playlist, session and settings
 * repositories and a SavedStateHandle. create() stores them, and each get() reads every provider
 * once in constructor order, casts each value and passes all five to newInstance, which runs the
 * constructor and returns a new view model. newInstance can also be called with ready objects
 * instead.
 */
package com.jalranor.powtv_mobile.ui.screens.player;

import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Provider;

public final class PlayerViewModel_Factory implements Provider {
  private final Provider playbackRepositoryProvider;

  private final Provider playlistRepositoryProvider;

  private final Provider sessionRepositoryProvider;

  private final Provider settingsRepositoryProvider;

  /**
   * Supplies the SavedStateHandle, which comes last in the constructor's argument list.
   */
  private final Provider savedStateHandleProvider;

  private PlayerViewModel_Factory(Provider playbackRepositoryProvider,
      Provider playlistRepositoryProvider,
      Provider sessionRepositoryProvider,
      Provider settingsRepositoryProvider,
      Provider savedStateHandleProvider) {
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PlayerViewModel get() {
    // The providers are read left to right; a null from one passes its cast and reaches the
    // constructor, and a value of another class makes its cast throw ClassCastException.
    return newInstance((PlaybackRepository) playbackRepositoryProvider.get(), (PlaylistRepository) playlistRepositoryProvider.get(), (SessionRepository) sessionRepositoryProvider.get(), (SettingsRepository) settingsRepositoryProvider.get(), (SavedStateHandle) savedStateHandleProvider.get());
  }

  public static PlayerViewModel_Factory create(
      Provider playbackRepositoryProvider,
      Provider playlistRepositoryProvider,
      Provider sessionRepositoryProvider,
      Provider settingsRepositoryProvider,
      Provider savedStateHandleProvider) {
    return new PlayerViewModel_Factory(playbackRepositoryProvider, playlistRepositoryProvider, sessionRepositoryProvider, settingsRepositoryProvider, savedStateHandleProvider);
  }

  public static PlayerViewModel newInstance(PlaybackRepository playbackRepository,
      PlaylistRepository playlistRepository, SessionRepository sessionRepository,
      SettingsRepository settingsRepository, SavedStateHandle savedStateHandle) {
    return new PlayerViewModel(playbackRepository, playlistRepository, sessionRepository, settingsRepository, savedStateHandle);
  }
}
