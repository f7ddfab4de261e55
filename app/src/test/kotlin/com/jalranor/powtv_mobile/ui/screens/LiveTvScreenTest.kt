package com.jalranor.powtv_mobile.ui.screens

import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ui.screens.livetv.LiveTvScreen
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LiveTvScreenTest {
    private val graph = ScreensGraph()
    private val player = graph.globalPlayer()
    private val live = graph.liveTv()

    @After
    fun tearDown() = graph.close()

    private fun showLiveTv() = showScreen(live, player) {
        LiveTvScreen(rememberNavController(), viewModel = live, playerViewModel = player)
    }

    /** P12: categories (searchable), the channels of one with the programme on now, my list, and a tap plays. */
    @Test
    fun categoriesChannelsNowOnMyListAndPlay() {
        graph.activePlaylist()
        val (info, _) = graph.items(
            graph.live("FR: Stub Info HD", "101", "FR | Infos"),
            graph.live("EN: Stub Sport", "201", "EN | Sports"),
        )
        graph.guide(graph.programme("101", "Le Journal", -10, 20))
        showLiveTv()

        ComposeTree.waitFor("the playlist's categories") { ComposeTree.has("FR | Infos") && ComposeTree.has("EN | Sports") }
        clickLabelled("Search a category")
        ComposeTree.type("Search a category", "infos")
        ComposeTree.waitFor("the search to keep one category") { !ComposeTree.has("EN | Sports") }

        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the channel and what it shows now") { ComposeTree.has("FR: Stub Info HD") && ComposeTree.has("Le Journal") }
        assertFalse(ComposeTree.has("EN: Stub Sport"))

        clickLabelled("Personal list")
        ComposeTree.waitFor("the channel in my list") {
            runBlocking { graph.app.db.playlistDao().getAllItems("x1").first { it.localId == info.localId }.isPersonalList }
        }

        ComposeTree.click("FR: Stub Info HD")
        val state = player.playerState.value
        assertEquals(info.streamUrl, state.url)
        assertEquals(info.localId, state.localId)
        assertEquals(true, state.isLiveContent)
    }

    /** P13: in the guide, a past programme of an archive channel plays its timeshift replay. */
    @Test
    fun pastProgrammeOfArchiveChannelPlaysItsReplay() {
        graph.activePlaylist()
        val (info) = graph.items(graph.live("FR: Stub Info HD", "101", "FR | Infos", archive = true))
        val past = graph.programme("101", "Le Grand Débat", -90, -30)
        graph.guide(past, graph.programme("101", "Météo", 60, 70))
        showLiveTv()

        ComposeTree.waitFor("the categories") { ComposeTree.has("FR | Infos") }
        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the channel") { ComposeTree.has("FR: Stub Info HD") }
        clickLabelled("Program guide")
        ComposeTree.waitFor("the guide row of the channel") { ComposeTree.has("Le Grand Débat") }
        ComposeTree.click("Le Grand Débat")
        ComposeTree.waitFor("the replay to play") { player.playerState.value.url != null }

        val start = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(past.start))
        assertEquals("${graph.base}/timeshift/u/p/60/$start/101.ts", player.playerState.value.url)
        assertEquals(info.localId, player.playerState.value.localId)
    }

    /** P15: a long press picks channels; the multi-view opens one pane (and one player) per pick. */
    @Test
    fun longPressedChannelsOpenInMultiView() {
        graph.activePlaylist()
        graph.items(
            graph.live("FR: Stub Info HD", "101", "FR | Infos"),
            graph.live("FR: Canal Météo", "102", "FR | Infos"),
        )
        showLiveTv()
        player.play("${graph.base}/live/u/p/999.ts", isLive = true)

        ComposeTree.waitFor("the categories") { ComposeTree.has("FR | Infos") }
        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the channels") { ComposeTree.has("FR: Canal Météo") }
        longClick("FR: Stub Info HD")
        longClick("FR: Canal Météo")
        ComposeTree.click("Multi-view (2)")

        // The multi-view takes over: the global player is closed, each pane is labelled with its channel.
        assertFalse(player.playerState.value.isVisible)
        ComposeTree.waitFor("two panes") {
            ComposeTree.nodes().count { ComposeTree.textOf(it) == "FR: Stub Info HD" || ComposeTree.textOf(it) == "FR: Canal Météo" } >= 4
        }
        // One player per pane, each started on its channel's stream.
        ComposeTree.waitFor("a player in each pane") { playerViews().count { it.player != null } == 2 }
        val streams = playerViews().mapNotNull { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }.toSet()
        assertEquals(setOf("${graph.base}/live/u/p/101.ts", "${graph.base}/live/u/p/102.ts"), streams)
    }
}
