/*
 * Hosts the Compose UI and ties the shared player state to Android picture-in-picture. On create
 * it installs a splash with an animated exit and starts Cast, then asks for notification
 * permission and checks for updates. It also collects the PiP setting and the player state to keep
 * the auto-enter params current. PiP is entered only when the player is visible with a non-blank
 * URL. PipCoordinator.systemPipRequested is raised before each request and cleared once PiP starts
 * or the request fails. Each resume rechecks the license and syncs playlists at most once per five
 * minutes.
 */
package com.jalranor.powtv_mobile

import android.Manifest
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.animation.DecelerateInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.cast.framework.CastContext
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.ui.screens.player.PipCoordinator
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var deviceRepository: DeviceRepository

    @Inject
    lateinit var sessionRepository: SessionRepository

    val globalPlayerViewModel: GlobalPlayerViewModel by viewModels()
    val updateViewModel: UpdateViewModel by viewModels()
    /**
     * Zero makes the first onResume always sync, because the current wall-clock time minus 0 is
     * far beyond five minutes.
     */
    private var lastPlaylistSyncMs: Long = 0L
    /**
     * 5 * 60 * 1000 = 300000 ms; the Int product fits easily before it is widened to Long.
     */
    private val playlistSyncMinIntervalMs: Long = 5 * 60 * 1000 // 5 min
    /**
     * Written by the settings collector in onCreate; it gates onPictureInPictureRequested and
     * onUserLeaveHint and feeds auto-enter in updatePipParams.
     */
    var isPipEnabled = true

    /**
     * The grant result is ignored, so the app carries on the same way whether the permission is
     * granted or denied.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    private fun enterPipMode() {
        // Use actual current playerState — not just the visible flag —
        // so we don't enter PiP for a player that was just closed.
        val player = globalPlayerViewModel.playerState.value
        if (!player.isVisible || player.url.isNullOrBlank()) return
        globalPlayerViewModel.expand()
        // Raised before the request so anything reading PipCoordinator during the transition sees
        // a pending system PiP; it is cleared below on failure or in onPictureInPictureModeChanged
        // on success.
        PipCoordinator.systemPipRequested = true
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setSeamlessResizeEnabled(true)
            builder.setAutoEnterEnabled(true)
        }
        // The call returns false when the system refuses and can also throw; runCatching turns a
        // throw into false, so the flag is reset in both cases.
        if (!runCatching { enterPictureInPictureMode(builder.build()) }.getOrDefault(false)) {
            PipCoordinator.systemPipRequested = false
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            // La demande système a bien déclenché le vrai PiP Android : on consomme le flag.
            PipCoordinator.systemPipRequested = false
        }
    }

    /**
     * Returns true whenever PiP is enabled, even if enterPipMode returned early because no
     * playable player is visible.
     */
    override fun onPictureInPictureRequested(): Boolean {
        if (!isPipEnabled) return false
        enterPipMode()
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return try {
            super.dispatchKeyEvent(event)
        } catch (e: IllegalStateException) {
            // Un événement clavier reçu alors qu'un FocusRequester n'est pas initialisé est ignoré.
            if (e.message?.contains("FocusRequester is not initialized") != true) throw e
            true
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older releases
        // skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) return
        // Any exception from launching the request is dropped silently.
        runCatching {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Splash AndroidX : l'animation de sortie est jouée avant de retirer la vue du splash.
        val splashScreen = installSplashScreen()
        // installSplashScreen has to run before super.onCreate, which is why this block comes
        // first.
        splashScreen.setOnExitAnimationListener { provider ->
            animateSplashExit(provider)
        }

        super.onCreate(savedInstanceState)

        // Initialise le framework Cast ; un échec n'est pas bloquant.
        try { CastContext.getSharedInstance(this) } catch (e: Exception) { Log.w("MainActivity", "CastContext init échouée", e) }

        enableEdgeToEdge()
        requestNotificationPermissionIfNeeded()
        updateViewModel.checkForUpdate()

        // Every emission updates the flag and reapplies the params, so turning the setting off
        // also disables auto-enter.
        lifecycleScope.launch {
            settingsRepository.pipEnabled().collect {
                isPipEnabled = it
                updatePipParams()
            }
        }
        lifecycleScope.launch {
            // The params are pushed again on every player state change, so auto-enter follows
            // whether a playable player is showing.
            globalPlayerViewModel.playerState.collect {
                updatePipParams()
            }
        }

        setContent {
            val updateInfo by updateViewModel.updateInfo.collectAsState()
            val isDownloading by updateViewModel.isDownloading.collectAsState()

            POWTVMobileTheme {
                AppContent(updateInfo = updateInfo, isDownloading = isDownloading)
            }
        }
    }

    /**
     * Animate the splash screen exit: scale up + fade out over 450ms,
     * then remove the splash view.
     */
    private fun animateSplashExit(provider: SplashScreenViewProvider) {
        provider.view.animate()
            .alpha(0f)
            .scaleX(1.08f)
            .scaleY(1.08f)
            .setDuration(450)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                provider.remove()
            }
            .start()
    }

    override fun onResume() {
        super.onResume()
        // Re-validate license if it's stale. Best-effort, runs on
        // lifecycleScope (cancels if Activity is destroyed).
        lifecycleScope.launch {
            runCatching { deviceRepository.checkLicenseIfStale() }
        }
        // Refresh playlists on foreground, at most once every 5 min.
        val now = System.currentTimeMillis()
        // Example: last sync at 1,000,000 and resume at 1,200,000 gives 200,000 < 300,000, so it
        // is skipped; at 1,300,000 it syncs. The stamp is set before the call, so a sync that
        // fails still waits the full interval.
        if (now - lastPlaylistSyncMs >= playlistSyncMinIntervalMs) {
            lastPlaylistSyncMs = now
            updateViewModel.syncPlaylists()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    private fun updatePipParams() {
        // Auto-enter params exist only from API 31; older releases enter PiP through
        // onUserLeaveHint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val state = globalPlayerViewModel.playerState.value
            // This is the same playable-player test used by enterPipMode and onUserLeaveHint.
            val isVisible = state.isVisible && !state.url.isNullOrBlank()
            setPictureInPictureParams(
                PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(isPipEnabled && isVisible)
                    .setAspectRatio(Rational(16, 9))
                    .apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setSeamlessResizeEnabled(true)
                        }
                    }
                    .build()
            )
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Bascule en PiP quand l'utilisateur quitte l'app avec un lecteur visible et une URL.
        if (!isPipEnabled) return
        val player = globalPlayerViewModel.playerState.value
        if (!player.isVisible || player.url.isNullOrBlank()) return
        enterPipMode()
    }

}
