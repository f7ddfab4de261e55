/*
 * Marks a film and a channel as favourites through the playlist repository, then opens the
 * Favorites section of the settings. It checks that both are listed, that the Channels filter
 * keeps only the channel, and that clearing everything empties both the stored favourites and the
 * screen.
 */
package com.jalranor.powtv_mobile.tv

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree.click
import com.jalranor.powtv_mobile.ComposeTree.has
import com.jalranor.powtv_mobile.ComposeTree.waitFor
import com.jalranor.powtv_mobile.ui.navigation.Screen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The favourites section of the TV settings, over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvFavouritesTest : AppTest() {

    @Test
    fun theFavouritesAreListedFilteredByTypeAndCleared() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val playlists = AppStart.graph(activity).playlistRepository()
        runBlocking {
            // The favourites are stored before settings opens, so the section finds them when it
            // first loads.
            for (name in listOf("The Lighthouse Keeper", "FR: Stub Info HD")) playlists.setFavorite(AppStart.item(activity, name).localId, true)
        }
        AppStart.open(activity, Screen.Settings.route)
        waitFor("the settings menu") { has("Favorites") }
        click("Favorites")
        waitFor("both favourites") { has("My favorites") && has("The Lighthouse Keeper") && has("FR: Stub Info HD") }

        click("Channels")
        // The film must disappear, which shows that the filter drops items that are not channels.
        waitFor("the channel only") { has("FR: Stub Info HD") && !has("The Lighthouse Keeper") }

        click("Clear all")
        // "Clear all" only asks for confirmation; "Clear" confirms. The wait below checks the
        // repository as well as the empty-list text.
        click("Clear")
        waitFor("no favourites left") { runBlocking { playlists.getFavorites().first() }.isEmpty() && has("No favorites added") }
    }
}
