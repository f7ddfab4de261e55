/*
 * Hosts the TV interface: on creation it asks for the notification permission where needed, starts
 * an update check and composes TvAppNavigation inside TvTheme, feeding it update state collected
 * from UpdateViewModel and that view model's callbacks. Each resume starts a background license
 * check and, at most once per five minutes, a playlist sync through the same view model. Key
 * dispatch is wrapped so that two exception types are logged and swallowed instead of crashing the
 * activity.
 */
package com.jalranor.powtv_mobile.tv

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.tv.ui.navigation.TvAppNavigation
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /** Horodatage (elapsedRealtime) de la dernière synchronisation des playlists au résume. */
    private var lastPlaylistSyncMs = 0L

    /**
     * Used only in onResume, which runs after super.onCreate has filled injected fields.
     */
    @Inject lateinit var deviceRepository: DeviceRepository

    private val updateViewModel: UpdateViewModel by viewModels()

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * registerForActivityResult requires; the user's answer is ignored.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* ignoré */ }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request entirely.
        if (android.os.Build.VERSION.SDK_INT < 33) return
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return
        // Any exception from launching the request is dropped, so startup goes on with or without
        // the permission.
        runCatching {
            notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33+ : demander POST_NOTIFICATIONS si la permission n'est pas encore accordée.
        requestNotificationPermissionIfNeeded()
        // Called on every onCreate, including recreations, not only on first launch.
        updateViewModel.checkForUpdate()
        setContent {
            // collectAsState recomposes the tree whenever the view model emits new update info or
            // download state.
            val updateInfo by updateViewModel.updateInfo.collectAsState()
            val isDownloading by updateViewModel.isDownloading.collectAsState()

            // Surface plein écran à fond transparent.
            TvTheme {
                Surface(
                    modifier = androidx.compose.ui.Modifier.fillMaxSize(),
                    shape = androidx.compose.ui.graphics.RectangleShape,
                    colors = SurfaceDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
                ) {
                    // Update dialog actions go straight to the view model through method
                    // references.
                    TvAppNavigation(
                        updateInfo = updateInfo,
                        isDownloading = isDownloading,
                        onDownload = updateViewModel::startUpdate,
                        onDismissUpdate = updateViewModel::dismissUpdate,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Vérification silencieuse de la licence de l'appareil si elle est périmée.
        lifecycleScope.launch { runCatching { deviceRepository.checkLicenseIfStale() } }
        // Sync la playlist au résume, mais pas plus d'une fois / 5 min.
        val now = android.os.SystemClock.elapsedRealtime()
        // Elapsed time must strictly exceed 300000 ms: a sync at 100000 skips a resume at 300000
        // (gap 200000) and allows one at 400001 (gap 300001).
        if (lastPlaylistSyncMs == 0L || now - lastPlaylistSyncMs > 5 * 60_000L) {
            lastPlaylistSyncMs = now
            updateViewModel.syncPlaylists()
        }
    }

    /**
     * Consomme les `IllegalStateException` et `IllegalArgumentException` levées pendant la
     * distribution d'un événement clavier au lieu de laisser l'application planter ;
     * l'événement est alors considéré comme traité.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return try {
            super.dispatchKeyEvent(event)
        } catch (e: IllegalStateException) {
            android.util.Log.w("TvKeyDispatch", "IllegalState pendant dispatchKeyEvent — consommé : ${e.message}")
            // Returning true reports the key as handled, so no other handler receives it.
            true
        } catch (e: IllegalArgumentException) {
            android.util.Log.w("TvKeyDispatch", "IllegalArgument pendant dispatchKeyEvent — consommé : ${e.message}")
            true
        }
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }
}
