/*
 * Builds GlobalPlayerViewModel instances from twelve dependency providers. create stores them, and
 * get asks each provider for a value in declaration order and passes the results to newInstance,
 * which invokes the constructor. The factory keeps no other state and builds a new view model on
 * every get call. Whether dependencies are shared between view models depends on each provider.
 * Two providers have the same OkHttpClient type, so the compiler cannot catch them being swapped.
 * Their position in every parameter list is what keeps the general and media clients apart.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import android.content.Context;

import com.jalranor.powtv_mobile.data.parser.M3UParser;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.recording.RecordingRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class GlobalPlayerViewModel_Factory implements Factory<GlobalPlayerViewModel> {
  private final Provider<PlaybackRepository> playbackRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SubtitleRepository> subtitleRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  /**
   * Supplies the M3UParser, the only dependency here that is not a repository, an HTTP client or a
   * context.
   */
  private final Provider<M3UParser> m3uParserProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  /**
   * General OkHttpClient provider, passed tenth, just before the media client.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Media OkHttpClient provider, passed eleventh. It has the same type as the field above, so only
   * position tells them apart.
   */
  private final Provider<OkHttpClient> mediaOkHttpClientProvider;

  /**
   * Supplies an Android Context, passed last and handed to the view model as appContext.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Stores the twelve providers without invoking them, so building the factory creates no
   * dependencies. Nothing is checked here, so a null provider surfaces as a NullPointerException
   * only at the first get.
   */
  private GlobalPlayerViewModel_Factory(Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider, Provider<M3UParser> m3uParserProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<OkHttpClient> mediaOkHttpClientProvider, Provider<Context> appContextProvider) {
    this.playbackRepositoryProvider = playbackRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.subtitleRepositoryProvider = subtitleRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.m3uParserProvider = m3uParserProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.mediaOkHttpClientProvider = mediaOkHttpClientProvider;
    this.appContextProvider = appContextProvider;
  }

  /**
   * Resolves all twelve providers on each call before the constructor runs. If any provider
   * throws, no view model is created and the exception reaches the caller.
   */
  @Override
  public GlobalPlayerViewModel get() {
    return newInstance(playbackRepositoryProvider.get(), playlistRepositoryProvider.get(), sessionRepositoryProvider.get(), settingsRepositoryProvider.get(), subtitleRepositoryProvider.get(), traktRepositoryProvider.get(), tmdbRepositoryProvider.get(), m3uParserProvider.get(), recordingRepositoryProvider.get(), okHttpClientProvider.get(), mediaOkHttpClientProvider.get(), appContextProvider.get());
  }

  /**
   * The public way to obtain the factory, since the constructor is private. Arguments go to the
   * constructor in the same order that get later uses.
   */
  public static GlobalPlayerViewModel_Factory create(
      Provider<PlaybackRepository> playbackRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SubtitleRepository> subtitleRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider, Provider<M3UParser> m3uParserProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<OkHttpClient> mediaOkHttpClientProvider, Provider<Context> appContextProvider) {
    return new GlobalPlayerViewModel_Factory(playbackRepositoryProvider, playlistRepositoryProvider, sessionRepositoryProvider, settingsRepositoryProvider, subtitleRepositoryProvider, traktRepositoryProvider, tmdbRepositoryProvider, m3uParserProvider, recordingRepositoryProvider, okHttpClientProvider, mediaOkHttpClientProvider, appContextProvider);
  }

  /**
   * Direct construction path for callers that already hold every dependency. Arguments are
   * forwarded unchanged and in order.
   */
  public static GlobalPlayerViewModel newInstance(PlaybackRepository playbackRepository,
      PlaylistRepository playlistRepository, SessionRepository sessionRepository,
      SettingsRepository settingsRepository, SubtitleRepository subtitleRepository,
      TraktRepository traktRepository, TmdbRepository tmdbRepository, M3UParser m3uParser,
      RecordingRepository recordingRepository, OkHttpClient okHttpClient,
      OkHttpClient mediaOkHttpClient, Context appContext) {
    return new GlobalPlayerViewModel(playbackRepository, playlistRepository, sessionRepository, settingsRepository, subtitleRepository, traktRepository, tmdbRepository, m3uParser, recordingRepository, okHttpClient, mediaOkHttpClient, appContext);
  }
}
