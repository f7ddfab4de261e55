package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.MainActivity
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T6: the live TV route over the stand-in's M3U list and its guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvLiveTvScreenTest : AppTest() {

    @Test
    fun categoryRailChannelsGuideZappingAndFavourites() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity, m3u = true)
        AppStart.refreshGuide(activity)
        AppStart.open(activity, Screen.LiveTv.route)
        val live = activity.screenViewModel<LiveTvViewModel>()

        // The rail lists the playlist's categories, the channels of the one selected, with the programmes of the first.
        ComposeTree.waitFor("the category rail and the channels") { ComposeTree.has("Infos") && ComposeTree.has("Sports") && ComposeTree.has("UK: Stub Sports 2") }
        ComposeTree.waitFor("the guide of the first channel") { ComposeTree.has("Bulletin national") && ComposeTree.has("La météo des régions") }

        // A channel picked plays; with the panel closed, Down zaps to the next one.
        ComposeTree.click("FR: Canal Météo")
        ComposeTree.waitFor("FR: Canal Météo playing") { live.uiState.value.playingChannel?.name == "FR: Canal Météo" }
        openCategoryPanel()
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_DOWN)
        ComposeTree.waitFor("zapping to the next channel") { live.uiState.value.playingChannel?.name == "FR: Stub Info HD" }

        // The heart of a channel row marks it favourite (rows: channel, personal list, favourite).
        openCategoryPanel()
        val clickable = ComposeTree.nodes().filter { it.config.contains(SemanticsActions.OnClick) }
        val row = clickable.indexOfFirst { n -> n.children.any { ComposeTree.textOf(it) == "FR: Canal Météo" } }
        assertTrue("the FR: Canal Météo row", row >= 0)
        clickable[row + 2].config[SemanticsActions.OnClick].action!!.invoke()
        val playlists = AppStart.graph(activity).playlistRepository()
        ComposeTree.waitFor("FR: Canal Météo in the favourites") {
            runBlocking { playlists.getFavorites().first() }.map { it.name } == listOf("FR: Canal Météo")
        }
    }

    /** Back on the picture opens the quick list, Left the category panel. */
    private fun openCategoryPanel() {
        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.waitFor("the quick list") { ComposeTree.has("UK: Stub Sports 2") && !ComposeTree.has("Full guide") }
        ComposeTree.press(KeyEvent.KEYCODE_DPAD_LEFT)
        ComposeTree.waitFor("the category panel") { ComposeTree.has("Full guide") }
    }
}
