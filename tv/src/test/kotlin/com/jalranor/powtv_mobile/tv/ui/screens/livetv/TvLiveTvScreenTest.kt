package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.tv.ui.screens.tvSection
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The live TV section of the main screen over the stand-in's M3U list and its guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvLiveTvScreenTest : AppTest() {

    @Test
    fun categoryRailChannelsAndGuideAndAChannelPlays() {
        val activity = tvSection("Live TV")
        val live = activity.screenViewModel<LiveTvViewModel>()

        // The rail lists the playlist's categories, the channels of the one selected, with the programmes of the first.
        ComposeTree.waitFor("the category rail and the channels") { ComposeTree.has("Infos") && ComposeTree.has("Sports") && ComposeTree.has("UK: Stub Sports 2") }
        ComposeTree.waitFor("the guide of the first channel") { ComposeTree.has("Bulletin national") && ComposeTree.has("La météo des régions") }

        // A channel picked plays.
        ComposeTree.click("UK: Stub Sports 2")
        ComposeTree.waitFor("UK: Stub Sports 2 playing") { live.uiState.value.playingChannel?.name == "UK: Stub Sports 2" }

        // A player rebuilt for the same channel (as the decoder's fallback does; here by a larger buffer): the next
        // channel picked saves the position the rebuilt player reached, not the first player's, released.
        fun player() = ComposeTree.views().filterIsInstance<PlayerView>().firstOrNull()?.player
        ComposeTree.waitFor("its player") { player() != null }
        val first = player()
        ViewModelProvider(activity)[SettingsViewModel::class.java].setBufferSizeMode(2)
        ComposeTree.waitFor("the player rebuilt and playing") { player().let { it != null && it !== first && it.currentPosition > 0 } }
        player()!!.pause()
        ComposeTree.click("FR: Canal Météo")
        ComposeTree.waitFor("FR: Canal Météo playing") { live.uiState.value.playingChannel?.name == "FR: Canal Météo" }
        val channel = AppStart.item(activity, "UK: Stub Sports 2").localId
        ComposeTree.waitFor("the position the rebuilt player reached, saved") { (AppStart.saved(activity, channel)?.positionMs ?: 0L) > 0L }
    }
}
