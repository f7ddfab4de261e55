package com.jalranor.powtv_mobile.start

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.PowTVApplication
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.viewmodel.AuthUiState
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The manifest's application: Hilt injects it, and its onCreate starts the account-link check and the Trakt worker;
 * the app started schedules the active playlist's refresh.
 */
@RunWith(RobolectricTestRunner::class)
class PowTVApplicationTest : AppTest() {

    @Test
    fun theAppSchedulesTheTraktWorkerAndTheActivePlaylistsRefresh() {
        val app = ApplicationProvider.getApplicationContext<PowTVApplication>()
        // On a device androidx.startup (the manifest's InitializationProvider) initialises WorkManager
        // before the application's onCreate; Robolectric installs no content provider, so WorkManager
        // is initialised here and onCreate run again (injection and the link check start once).
        WorkManager.initialize(app, Configuration.Builder().build())
        app.onCreate()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("trakt-sync-periodic").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })

        // The periodic playlist refresh (PlaylistSyncWorker) follows the active playlist's update interval.
        val activity = AppStart.launch(MainActivity::class.java)
        runBlocking {
            AppStart.graph(activity).sessionRepository().addProfile(Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                xtreamBaseUrl = AppStart.xtream, xtreamUsername = "demo", xtreamPassword = "demo", updateInterval = 6))
        }
        ComposeTree.waitFor("playlist-auto-refresh queued every 6 h") {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("playlist-auto-refresh").get().any {
                it.state == WorkInfo.State.ENQUEUED && it.periodicityInfo?.repeatIntervalMillis == TimeUnit.HOURS.toMillis(6)
            }
        }
    }

    // A session saved more than 50 minutes before the app starts is renewed at its start, through the auth refresh.
    @Test
    fun aSessionSavedOverFiftyMinutesAgoIsRenewedAtTheStart() {
        val app = ApplicationProvider.getApplicationContext<PowTVApplication>()
        val saved = AppStart.toStandIn(app, "auth/v1/signup", "email" to "renew@stand.in", "password" to "secret1")
        val auth = app.getSharedPreferences("auth_prefs", 0)
        auth.edit().putString("access_token", saved.getString("access_token")).putString("refresh_token", saved.getString("refresh_token"))
            .putString("user_email", "renew@stand.in").putString("user_id", saved.getJSONObject("user").getString("id"))
            .putLong("token_saved_at", System.currentTimeMillis() - 51 * 60_000L).commit()

        AppStart.launch(MainActivity::class.java)
        val renewed = auth.getString("refresh_token", null)!!
        assertNotEquals(saved.getString("refresh_token"), renewed)
        // The tokens stored are the stand-in's new session: its refresh token is live.
        AppStart.toStandIn(app, "auth/v1/token?grant_type=refresh_token", "refresh_token" to renewed)
    }

    // The link check the application starts signs the account out of a device that another account took.
    @Test
    fun aDeviceTakenByAnotherAccountSignsTheLocalAccountOut() {
        val activity = AppStart.launch(MainActivity::class.java)
        val auth = ViewModelProvider(activity)[AuthViewModel::class.java]
        auth.signUp("first@stand.in", "secret1", "secret1")
        ComposeTree.waitFor("the first account signed in") { auth.uiState.value == AuthUiState.Success && auth.currentUser.value != null }

        // Another account takes the device, as its owner would on the web.
        val other = AppStart.toStandIn(activity, "auth/v1/signup", "email" to "second@stand.in", "password" to "secret2")
        AppStart.toStandIn(activity, "functions/v1/link-device", bearer = other.getString("access_token"))

        // The next licence verdict names the other account: the local one is signed out.
        ComposeTree.click("Retry")
        ComposeTree.waitFor("the local account signed out") { auth.currentUser.value == null }
    }
}
