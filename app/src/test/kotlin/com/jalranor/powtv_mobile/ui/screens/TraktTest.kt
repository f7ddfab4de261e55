package com.jalranor.powtv_mobile.ui.screens

import androidx.media3.common.Player
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.ui.components.TraktSheetHost
import com.jalranor.powtv_mobile.ui.screens.player.TraktListener
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Trakt with an account connected, answered by the graph's server: the film "The Lighthouse Keeper"
 * (TMDB 900101) is "the-lighthouse-keeper" on Trakt, rated 7.9; what the app sends is recorded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TraktTest {
    private val graph = ScreensGraph()
    private val sent = CopyOnWriteArrayList<Pair<String, String>>()

    init {
        graph.activePlaylist()
        runBlocking { graph.app.settings.setTraktAuth("token", "refresh", null, "me") }
        graph.app.route = ::trakt
    }

    @After
    fun tearDown() = graph.close()

    private fun trakt(r: RecordedRequest): MockResponse? = when (val path = r.requestUrl!!.encodedPath) {
        "/search/tmdb/900101" -> json("""[{"movie":{"ids":{"trakt":101,"slug":"the-lighthouse-keeper","tmdb":900101}}}]""")
        "/movies/the-lighthouse-keeper" -> json("""{"rating":7.9,"votes":1830}""")
        "/sync/ratings", "/sync/watchlist", "/scrobble/start", "/scrobble/stop" -> {
            sent += path to r.body.readUtf8()
            json("{}").setResponseCode(201)
        }
        else -> null
    }

    private fun sentTo(path: String) = sent.filter { it.first == path }.map { it.second }

    private val film get() = graph.items(graph.movie("The Lighthouse Keeper", "201", tmdbId = 900101)).single()

    // P19: the Trakt sheet of a film shows its community rating; a rating and the watchlist go to the account.
    @Test
    fun theSheetRatesAndAddsToTheWatchlist() {
        val item = film
        val sheet = graph.traktSheet()
        withStillAnimations { showScreen(sheet) { TraktSheetHost(sheet) } }
        // As the app's navigation opens it (LocalTraktSheet) from a title's "Trakt" button.
        sheet.open(TraktSheetViewModel.Target(900101, true, item.name, item.localId))
        ComposeTree.waitFor("the sheet with the community rating") { ComposeTree.has("Rate") && ComposeTree.has("7.9") }

        ComposeTree.click("8")
        ComposeTree.waitFor("the rating sent") { sentTo("/sync/ratings").any { "\"rating\":8" in it && "900101" in it } }
        ComposeTree.waitFor("Clear rating offered") { ComposeTree.has("Clear rating") }
        ComposeTree.click("Watchlist")
        ComposeTree.waitFor("the watchlist addition sent") { sentTo("/sync/watchlist").any { "900101" in it } }
        // Closed as a swipe closes it: a sheet left open past the test would outlive its screen.
        sheet.close()
        ComposeTree.waitFor("the sheet closed") { !ComposeTree.has("Rate") }
    }

    // P25: playing a film scrobbles it to Trakt (start), and its end is scrobbled as a stop at 100 %.
    @Test
    fun watchingAFilmIsScrobbled() {
        val item = film
        runBlocking { graph.app.settings.setTraktScrobbleEnabled(true) }
        val player = graph.globalPlayer()
        player.play(item.streamUrl, item.localId)
        // The listener the overlay player adds to its ExoPlayer, told what that player reports.
        val listener = TraktListener(player)

        listener.onIsPlayingChanged(true)
        ComposeTree.waitFor("the start scrobble") { sentTo("/scrobble/start").any { "900101" in it } }
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        ComposeTree.waitFor("the stop scrobble") { sentTo("/scrobble/stop").any { "900101" in it && "\"progress\":100.0" in it } }
    }
}
