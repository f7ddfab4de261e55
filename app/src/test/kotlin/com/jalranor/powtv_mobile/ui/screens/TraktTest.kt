package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Trakt with an account connected (the stand-in's device sign-in, approved at once), over the stand-in's
 * playlist: the film "The Lighthouse Keeper" (TMDB 900101). What the app sends is read back from the
 * stand-in's Trakt account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TraktTest : AppTest() {
    private val http = OkHttpClient()
    private lateinit var token: String

    /** What the stand-in's Trakt account holds at [path], read with the app's token. */
    private fun trakt(path: String): String {
        val request = Request.Builder().url(AppStart.standIn().traktUrl() + path).header("trakt-api-key", "test")
            .header("Authorization", "Bearer $token")
        return http.newCall(request.build()).execute().use { it.body!!.string() }
    }

    /**
     * The app behind its gate, its playlist chosen and its Trakt account connected from the settings (the
     * stand-in approves the device code at once), at the film's details.
     */
    private fun filmDetails(): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Settings.route)
        ComposeTree.click("Trakt")
        val settings = activity.screenViewModel<SettingsViewModel>()
        ComposeTree.waitFor("Trakt connected") { settings.traktUser.value != null }
        token = runBlocking { activity.settingsRepository.traktAccessToken().first() }!!
        AppStart.open(activity, Screen.Details.createRoute(AppStart.item(activity, "The Lighthouse Keeper").localId.toString(), "MOVIE"))
        ComposeTree.waitFor("the film's details") { ComposeTree.has("Start") && ComposeTree.has("Trakt") }
        return activity
    }

    // P19: the Trakt sheet of a film shows its community rating; a rating and the watchlist go to the account.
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

    // P25: the film played is scrobbled from the player: its end (a stop past 80 %) makes it watched on the account.
    @Test
    fun watchingAFilmIsScrobbled() {
        val activity = filmDetails()
        runBlocking { activity.settingsRepository.setTraktScrobbleEnabled(true) }
        ComposeTree.click("Start")
        ComposeTree.waitFor("the film played to its end and watched on the account", 60_000) { "900101" in trakt("sync/watched/movies") }
    }
}
