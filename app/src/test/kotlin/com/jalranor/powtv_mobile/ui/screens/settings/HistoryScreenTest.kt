package com.jalranor.powtv_mobile.ui.screens.settings

import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.ui.screens.ScreensGraph
import com.jalranor.powtv_mobile.ui.screens.WithRoutes
import com.jalranor.powtv_mobile.ui.screens.clickLabelled
import com.jalranor.powtv_mobile.ui.screens.showScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HistoryScreenTest {
    private val graph = ScreensGraph()

    @After
    fun tearDown() = graph.close()

    /** P28: the titles watched, filtered by type; one removed, then all cleared. */
    @Test
    fun historyFiltersRemovesOneAndClearsAll() {
        graph.activePlaylist()
        val (film, channel) = graph.items(graph.movie("Lighthouse", "21"), graph.live("News 24", "1", "News"))
        runBlocking {
            graph.playback.upsertProgress(film.localId, 60_000, 120_000, 1_000)
            graph.playback.upsertProgress(channel.localId, 0, 0, 2_000)
        }
        val player = graph.globalPlayer()
        val vm = graph.history()
        showScreen(vm) { WithRoutes { HistoryScreen(it, player, vm) } }

        ComposeTree.waitFor("both titles") { ComposeTree.has("Lighthouse") && ComposeTree.has("News 24") }
        ComposeTree.click("Channels")
        ComposeTree.waitFor("the channel only") { !ComposeTree.has("Lighthouse") && ComposeTree.has("News 24") }

        clickLabelled("Delete")
        ComposeTree.waitFor("the channel removed") { ComposeTree.has("No history") }
        assertEquals(listOf(film.localId), runBlocking { graph.playback.recents.first().map { it.localId } })

        ComposeTree.click("All categories")
        ComposeTree.waitFor("the film left") { ComposeTree.has("Lighthouse") }
        clickLabelled("Clear all")
        ComposeTree.click("Delete")
        ComposeTree.waitFor("an empty history") { ComposeTree.has("No history") }
        assertEquals(emptyList<Any>(), runBlocking { graph.playback.recents.first() })
    }
}
