package com.jalranor.powtv_mobile.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The live TV tab over the stand-in's Xtream playlist (two categories of two channels, and its guide). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LiveTvScreenTest : AppTest() {

    private fun liveTv(): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Main.route)
        ComposeTree.waitFor("the bottom tabs") { ComposeTree.icons("Live TV").isNotEmpty() }
        ComposeTree.tapIcon("Live TV")
        ComposeTree.waitFor("the playlist's categories") { ComposeTree.has("FR | Infos") && ComposeTree.has("EN | Sports") }
        return activity
    }

    private fun playerViews() = ComposeTree.views().filterIsInstance<PlayerView>()

    /** Categories (searchable), the channels of one, my list, and a tap plays. */
    @Test
    fun categoriesChannelsMyListAndPlay() {
        val activity = liveTv()
        ComposeTree.tapIcon("Search a category")
        ComposeTree.type("Search a category", "infos")
        ComposeTree.waitFor("the search to keep one category") { !ComposeTree.has("EN | Sports") }

        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the category's channels") { ComposeTree.has("FR: Stub Info HD") && ComposeTree.has("FR: Canal Météo") }
        assertFalse(ComposeTree.has("UK: Stub Sports 2"))

        ComposeTree.tapIcon("Personal list")
        val playlists = AppStart.graph(activity).playlistRepository()
        ComposeTree.waitFor("the channel in my list") { runBlocking { playlists.getPersonalList().first() }.map { it.name } == listOf("FR: Stub Info HD") }

        ComposeTree.click("FR: Stub Info HD")
        val state = activity.globalPlayerViewModel.playerState.value
        val channel = AppStart.item(activity, "FR: Stub Info HD")
        assertEquals(listOf<Any?>(channel.streamUrl, channel.localId, true), listOf(state.url, state.localId, state.isLiveContent))
    }

    /** The guide downloaded, a channel's row shows its programmes; a past one of an archive channel plays its replay. */
    @Test
    fun theGuideShowsTheProgrammesAndAPastOneOfAnArchiveChannelPlaysItsReplay() {
        val activity = liveTv()
        AppStart.refreshGuide(activity)
        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the channel") { ComposeTree.has("FR: Stub Info HD") }
        ComposeTree.tapIcon("Program guide")
        // The channel's schedule repeats over the day: one of its programmes is on now or next.
        val titles = listOf("Le Journal", "Le Grand Débat", "Reportage : la mer")
        ComposeTree.waitFor("the guide row of the channel", 60_000) { titles.any(ComposeTree::has) }
        // The row opens at the programme on now: scrolled back, a past programme's card shows the replay mark
        // (the channel's own mark is on its logo, outside the row).
        val row = generateSequence(ComposeTree.find(titles.first(ComposeTree::has))) { it.parent }.first { it.config.contains(SemanticsActions.ScrollBy) }
        repeat(2) { row.config[SemanticsActions.ScrollBy].action!!(-300f, 0f); ComposeTree.settle(300) }
        val past = ComposeTree.icons("Replay").mapNotNull { icon -> generateSequence(icon) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) } }
            .first { card -> generateSequence(card) { it.parent }.any { it.id == row.id } }
        past.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.waitFor("the replay to play") { activity.globalPlayerViewModel.playerState.value.url?.contains("/timeshift/") == true }
        assertTrue(activity.globalPlayerViewModel.playerState.value.url!!.matches(Regex(".*/timeshift/demo/demo/\\d+/\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d/101\\.ts")))
    }

    /** A long press picks channels; the multi-view opens one pane (and one player) per pick. */
    @Test
    fun longPressedChannelsOpenInMultiView() {
        val activity = liveTv()
        ComposeTree.click("FR | Infos")
        ComposeTree.waitFor("the channels") { ComposeTree.has("FR: Canal Météo") }
        ComposeTree.longClick("FR: Stub Info HD")
        ComposeTree.longClick("FR: Canal Météo")
        ComposeTree.click("Multi-view (2)")

        assertFalse(activity.globalPlayerViewModel.playerState.value.isVisible)
        ComposeTree.waitFor("a player in each pane") { playerViews().count { it.player != null } == 2 }
        val streams = playerViews().mapNotNull { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }.toSet()
        assertEquals(setOf("${AppStart.xtream}/live/demo/demo/101.ts", "${AppStart.xtream}/live/demo/demo/102.ts"), streams)
    }
}
