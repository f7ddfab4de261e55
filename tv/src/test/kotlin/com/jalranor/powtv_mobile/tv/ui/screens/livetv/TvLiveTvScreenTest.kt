package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.tv.ui.screens.tvSection
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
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
    }
}
