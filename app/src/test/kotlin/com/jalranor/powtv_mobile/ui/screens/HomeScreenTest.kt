package com.jalranor.powtv_mobile.ui.screens

import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.screens.home.HomeScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home with its real view models over [ScreensGraph]; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HomeScreenTest {
    private val graph = ScreensGraph()

    @After
    fun tearDown() = graph.close()

    private fun showHome() {
        val player = graph.globalPlayer()
        showScreen(graph.home(), graph.essai(), graph.playlistSwitch(), stillLoops = true) { WithRoutes { HomeScreen(it, player) } }
    }

    /** P10: the hero is TMDB's trending film found in the playlist; favourites, resume and recent channels; the hero opens its details. */
    @Test
    fun homeShowsTheRowsAndTheHeroOpensItsDetails() {
        graph.app.route = { r ->
            when (r.requestUrl!!.encodedPath) {
                "/trending/movie/week" -> json("""{"results":[{"id":10,"title":"The Film","release_date":"2020-05-01","overview":"A film about a film."}]}""")
                else -> null
            }
        }
        graph.activePlaylist()
        val now = System.currentTimeMillis()
        val (film, kept) = graph.items(
            graph.movie("The Film", "21", tmdbId = 10).copy(added = now),
            graph.movie("Kept Movie", "22").copy(added = now),
            graph.live("News 24", "1", "News").copy(added = now),
        )
        runBlocking {
            graph.app.playlists.setFavorite(kept.localId, true)
            graph.playback.upsertProgress(film.localId, 60_000, 120_000, now)
        }
        showHome()

        ComposeTree.waitFor("the hero and the rows") {
            ComposeTree.has("A film about a film.") && ComposeTree.has("Favorites") && ComposeTree.has("Kept Movie") &&
                ComposeTree.has("News 24")
        }
        ComposeTree.click("A film about a film.")
        ComposeTree.waitFor("the film's details") { ComposeTree.has("opened details/${film.localId}/MOVIE?origin=home_hero") }
    }

    /** P9: the switch button makes another playlist active and Home shows its channels. */
    @Test
    fun theSwitchButtonMakesAnotherPlaylistActive() {
        graph.activePlaylist()
        graph.items(graph.live("First News", "1", "News").copy(added = 1), graph.movie("First Film", "21"), graph.series("First Show", "31"))
        runBlocking {
            graph.app.session.addProfile(
                Profile(id = "p2", name = "Second", color = 0, loginType = LoginType.M3U, m3uUrl = "${graph.base}/p2.m3u"),
                makeActive = false,
            )
            // Live, films and series: nothing to import before the switch.
            graph.app.db.playlistDao().insertAll(
                listOf(graph.live("Second News", "2", "News"), graph.movie("Second Film", "22"), graph.series("Second Show", "32"))
                    .map { it.copy(profileId = "p2", added = 1) },
            )
        }
        showHome()

        ComposeTree.waitFor("the first playlist's channel") { ComposeTree.has("First News") }
        clickLabelled("Switch playlist")
        ComposeTree.click("Second")
        ComposeTree.waitFor("the second playlist's channel") { ComposeTree.has("Second News") && !ComposeTree.has("First News") }
        assertEquals("p2", runBlocking { graph.app.session.activeProfile.first()?.id })
    }
}
