package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.start.awaitMain
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** B6: the active playlist's update interval schedules the periodic refresh (PlaylistSyncWorker). */
@RunWith(RobolectricTestRunner::class)
class PlaylistRefreshScheduleTest {
    private val server = StubServer.start(0).also { it.applySystemProperties() }

    @After
    fun stopServer() {
        server.stop()
        server.systemProperties().keys.forEach(System::clearProperty)
    }

    @Test
    fun theActivePlaylistsUpdateIntervalQueuesThePeriodicRefresh() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // androidx.startup initialises WorkManager on a device; Robolectric installs no content provider.
        WorkManager.initialize(app, Configuration.Builder().build())
        ShadowChoreographer.setPaused(true)
        Robolectric.buildActivity(MainActivity::class.java).create()
        val graph = EntryPointAccessors.fromApplication(app, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = server.baseUrl().trimEnd('/')
        runBlocking {
            graph.playlistRepository().loginXtream("$base/", "demo", "demo", "demo1").getOrThrow()
            graph.sessionRepository().addProfile(
                Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                    xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo", updateInterval = 6)
            )
        }

        awaitMain("playlist-auto-refresh queued every 6 h") {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("playlist-auto-refresh").get().any {
                it.state == WorkInfo.State.ENQUEUED && it.periodicityInfo?.repeatIntervalMillis == TimeUnit.HOURS.toMillis(6)
            }
        }
    }
}
