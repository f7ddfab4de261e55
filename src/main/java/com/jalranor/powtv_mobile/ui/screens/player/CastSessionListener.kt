/*
 * Connects Google Cast session callbacks to the player screen's Compose state. When a session
 * starts or resumes, it puts a CastPlayer into the shared castPlayer state and passes the current
 * ExoPlayer's media to loadCurrentMediaToCast. When a session ends, it releases that player and
 * resumes local playback where the remote stream stopped. The end, resume-failure, start-failure
 * and suspension callbacks each clear isCasting.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.cast.CastPlayer
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

class CastSessionListener(
  private val castContext: CastContext,
  private val castPlayer: MutableState<CastPlayer?>,
  private val disposableEffectScope: DisposableEffectScope,
  private val currentExoPlayer: State<ExoPlayer>,
  private val isCasting: MutableState<Boolean>,
) : SessionManagerListener<CastSession> {
  override fun onSessionEnded(session: CastSession, errorCode: Int) {
    isCasting.value = false
    // Resume locally from the cast position, falling back to the cast player's position.
    val pos = session.remoteMediaClient?.approximateStreamPosition ?: castPlayer.value?.currentPosition ?: 0L
    // The position is read before the cast player is released, because the fallback reads that
    // player's currentPosition.
    castPlayer.value?.release()
    castPlayer.value = null
    // If both sources are null, pos is 0L, so local playback restarts from the beginning.
    currentExoPlayer.value.seekTo(pos)
    currentExoPlayer.value.playWhenReady = true
  }

  override fun onSessionEnding(session: CastSession) {}

  override fun onSessionResumeFailed(session: CastSession, errorCode: Int) {
    isCasting.value = false
    // The kept player is released here: releasing it ends the current session, and a session
    // whose resume failed is over.
    castPlayer.value?.release()
    castPlayer.value = null
  }

  override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
    // On resume, a player kept across a suspension is reused, and a new one is created only when
    // the state is null.
    if (castPlayer.value == null) castPlayer.value = CastPlayer(castContext)
    loadCurrentMediaToCast(disposableEffectScope, currentExoPlayer, castPlayer, isCasting)
  }

  override fun onSessionResuming(session: CastSession, sessionId: String) {}

  override fun onSessionStartFailed(session: CastSession, errorCode: Int) {
    isCasting.value = false
  }

  override fun onSessionStarted(session: CastSession, sessionId: String) {
    castPlayer.value = CastPlayer(castContext)
    loadCurrentMediaToCast(disposableEffectScope, currentExoPlayer, castPlayer, isCasting)
  }

  override fun onSessionStarting(session: CastSession) {}

  /**
   * Suspension only clears the flag and keeps castPlayer, so a later onSessionResumed can reuse
   * it.
   */
  override fun onSessionSuspended(session: CastSession, errorCode: Int) {
    isCasting.value = false
  }
}
