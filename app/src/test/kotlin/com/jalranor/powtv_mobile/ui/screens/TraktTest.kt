package com.jalranor.powtv_mobile.ui.screens

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.trakt.TraktSyncWorker
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Trakt with an account connected (the stand-in's device sign-in, approved at once), over the stand-in's
 * playlist: the films "The Lighthouse Keeper" (TMDB 900101), "Midnight Orchard" (900103) and "The Last Train"
 * (900102). What the app sends is read back from the stand-in's Trakt account, which outlives each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TraktTest : AppTest() {
    private val http = OkHttpClient()
    private lateinit var token: String

    /** What the stand-in's Trakt account holds at [path], or its answer to [body] posted there, with the app's token. */
    private fun trakt(path: String, body: String? = null): String {
        val request = Request.Builder().url(AppStart.standIn().traktUrl() + path).header("trakt-api-key", "test")
            .header("Authorization", "Bearer $token")
        if (body != null) request.post(body.toRequestBody("application/json".toMediaType()))
        return http.newCall(request.build()).execute().use { it.body!!.string() }
    }

    /**
     * The app behind its gate, its playlist chosen and its Trakt account connected from the settings (the
     * stand-in approves the device code at once), at the details of the film [name].
     */
    private fun filmDetails(name: String = "The Lighthouse Keeper"): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Settings.route)
        ComposeTree.click("Trakt")
        val settings = activity.screenViewModel<SettingsViewModel>()
        ComposeTree.waitFor("Trakt connected") { settings.traktUser.value != null }
        token = runBlocking { activity.settingsRepository.traktAccessToken().first() }!!
        AppStart.open(activity, Screen.Details.createRoute(AppStart.item(activity, name).localId.toString(), "MOVIE"))
        ComposeTree.waitFor("the film's details") { ComposeTree.has("Start") && ComposeTree.has("Trakt") }
        return activity
    }

    // The Trakt sheet of a film shows its community rating; a rating and the watchlist go to the account.
    @Test
    fun theSheetRatesAndAddsToTheWatchlist() {
        filmDetails()
        ComposeTree.click("Trakt")
        ComposeTree.waitFor("the sheet with the community rating") { ComposeTree.has("Rate") && ComposeTree.has("7.4") }

        ComposeTree.click("8")
        ComposeTree.waitFor("the rating on the account") { Regex("\"rating\":8.*900101").containsMatchIn(trakt("sync/ratings/movies")) }
        ComposeTree.waitFor("Clear rating offered") { ComposeTree.has("Clear rating") }
        ComposeTree.click("Watchlist")
        ComposeTree.waitFor("the film on the watchlist") { "900101" in trakt("sync/watchlist/movies") }
    }

    // The film played is scrobbled from the player: its end (a stop past 80 %) makes it watched on the account.
    @Test
    fun watchingAFilmIsScrobbled() {
        val activity = filmDetails()
        runBlocking { activity.settingsRepository.setTraktScrobbleEnabled(true) }
        ComposeTree.click("Start")
        ComposeTree.waitFor("the film played to its end and watched on the account", 60_000) { "900101" in trakt("sync/watched/movies") }
    }

    /**
     * A run of the worker as WorkManager makes one: by its class name from the default factory, then startWork.
     * (WorkManager itself is a singleton of the JVM, which PowTVApplicationTest initialises over its own application.)
     */
    private fun runWorker(context: Context): ListenableWorker.Result {
        val factory = Configuration.Builder().build().workerFactory
        val direct = Executor { it.run() }
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            Dispatchers.Default, WorkManagerTaskExecutor(direct), factory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
        val run = factory.createWorkerWithDefaultFallback(context, TraktSyncWorker::class.java.name, params).startWork()
        ComposeTree.waitFor("the worker's run") { run.isDone }
        return run.get()
    }

    // The sync worker sends the push that failed earlier (its outbox) and brings in what the account marked watched elsewhere.
    @Test
    fun theSyncWorkerSendsTheOutboxAndBringsInTheAccountsWatched() {
        val activity = filmDetails("Midnight Orchard")
        ComposeTree.waitFor("the first sync of the connection over") {
            runBlocking { activity.settingsRepository.traktLastActivities().first() } != null
        }

        // The film marked watched from its Trakt sheet while Trakt is overloaded: the push waits in the outbox.
        ComposeTree.click("Trakt")
        ComposeTree.waitFor("the sheet") { ComposeTree.has("Watched") && ComposeTree.has("Rate") }
        AppStart.standIn().traktUnavailable(true)
        try {
            ComposeTree.click("Watched")
            ComposeTree.waitFor("the push queued") { File(activity.filesDir, "trakt_outbox.json").let { it.exists() && "900103" in it.readText() } }
        } finally {
            AppStart.standIn().traktUnavailable(false)
        }
        // "The Last Train" watched from another device of the account.
        trakt("sync/history", """{"movies":[{"ids":{"tmdb":900102}}]}""")

        assertEquals(ListenableWorker.Result.success(), runWorker(activity.applicationContext))
        assertTrue(trakt("sync/watched/movies"), "900103" in trakt("sync/watched/movies"))
        val repository = EntryPointAccessors.fromApplication(activity, TraktSyncWorker.TraktSyncEntryPoint::class.java).traktRepository()
        assertTrue(repository.watchedMovieTmdbs.value.toString(), repository.watchedMovieTmdbs.value.containsAll(setOf(900103, 900102)))
    }
}
