/*
 * Drives the phone's movies and series tabs and its downloads screen end to end under Robolectric.
 * Each test launches the app and picks its playlist before any screen opens. tab() then reaches a
 * bottom tab, and shown() reads the navigation back stack to tell which route and item a tap
 * reached. Grid contents are read from the screens' view models, while taps go to on-screen
 * positions. The download test moves DownloadManager on itself through Robolectric's shadows.
 */
package com.jalranor.powtv_mobile.ui.screens

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.view.KeyEvent
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadListUi
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/**
 * The phone's movies and series tabs and its downloads, over the stand-in's playlist. What the tabs'
 * grids list is read from their view models, and a poster is tapped where it is laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class VodScreensTest : AppTest() {

    /** The app behind its gate with the stand-in's playlist, [favourite] among its favourites. */
    private fun start(favourite: String): MainActivity {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        // Marked before any tab opens, so the favourites row has it from its first load;
        // runBlocking makes sure the write is done before start returns.
        runBlocking { AppStart.graph(activity).playlistRepository().setFavorite(AppStart.item(activity, favourite).localId, true) }
        return activity
    }

    /** The tab [tab] of the main route. */
    private fun tab(activity: MainActivity, tab: String) {
        AppStart.open(activity, Screen.Main.route)
        // The bottom tabs appear only once the main route has composed, so a tap before this wait
        // could find no icon.
        ComposeTree.waitFor("the bottom tabs") { ComposeTree.icons(tab).isNotEmpty() }
        ComposeTree.tapIcon(tab)
    }

    /** The route shown and its id and type arguments. */
    private fun shown(activity: MainActivity): List<String?> {
        val entry = AppStart.navController(activity)!!.currentBackStackEntry!!
        // Details routes carry an id and grid routes a category, hence the fallback; a film's
        // details give [Details.route, its localId as text, MOVIE], while for a grid the tests
        // compare only the first entry.
        return listOf(entry.destination.route, entry.arguments?.getString("id") ?: entry.arguments?.getString("category"), entry.arguments?.getString("type"))
    }

    @Test
    fun moviesTabShowsFavouritesAndCategoryRowsAndOpensDetailsAndTheCategoryGrid() {
        val activity = start("Midnight Orchard")
        // A new playlist (no category order saved) leaves its skeleton for the rows of its categories.
        tab(activity, "Movies")
        val movies = activity.screenViewModel<MoviesViewModel>()
        val film = AppStart.item(activity, "The Lighthouse Keeper")
        ComposeTree.waitFor("the favourites and the rows of both categories") {
            // The favourite was set under the name Midnight Orchard but is listed as Midnight
            // Orchard (2015), so the check uses the listed name.
            movies.favorites.value.map { it.name } == listOf("Midnight Orchard (2015)") && ComposeTree.laidOut("FR | Films") != null &&
                ComposeTree.laidOut("EN | Movies") != null && ComposeTree.laidOut(film.name) != null
        }
        // Tapped where it is laid out; the route check then expects the film's own local id and
        // the MOVIE type.
        ComposeTree.tapAt(film.name)
        ComposeTree.waitFor("the film's details") { shown(activity) == listOf(Screen.Details.route, film.localId.toString(), "MOVIE") }

        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.waitFor("the movies tab again") { ComposeTree.laidOut("EN | Movies") != null }
        // Tapping the category's heading opens its grid and makes it the view model's selected
        // category.
        ComposeTree.tapAt("EN | Movies")
        ComposeTree.waitFor("the category's grid") { shown(activity)[0] == Screen.CategoryGrid.route }
        assertEquals("EN | Movies", movies.selectedCategory.value)
    }

    @Test
    fun seriesTabShowsFavouritesResumeAndCategoriesAndOpensThem() {
        val activity = start("Harbour Lights")
        val show = AppStart.item(activity, "Harbour Lights")
        // Records a watch of one of the show's episodes, so the Continue watching row has an entry
        // to show.
        AppStart.watched(activity, show.localId, 60_000, 240_000, "301", 30101)
        tab(activity, "Series")
        val series = activity.screenViewModel<SeriesViewModel>()
        // The rows of the categories, not their chips alone (Les Veilleurs is in no other row).
        ComposeTree.waitFor("the favourites, resume, EN | Series chip and the category rows' posters") {
            series.favorites.value.map { it.name } == listOf("Harbour Lights") && ComposeTree.laidOut("Continue watching") != null &&
                ComposeTree.laidOut("EN | Series") != null && ComposeTree.laidOut("Harbour Lights") != null && ComposeTree.laidOut("Les Veilleurs") != null
        }
        ComposeTree.tapAt("Harbour Lights")
        ComposeTree.waitFor("the series' details") { shown(activity) == listOf(Screen.Details.route, show.localId.toString(), "SERIES") }

        ComposeTree.press(KeyEvent.KEYCODE_BACK)
        ComposeTree.waitFor("the series tab again") { ComposeTree.laidOut("EN | Series") != null }
        ComposeTree.tapAt("EN | Series")
        ComposeTree.waitFor("the category's grid") { shown(activity)[0] == Screen.CategoryGrid.route }
        assertEquals("EN | Series", series.selectedCategory.value)
    }

    // A film downloaded from its details is listed, plays offline once finished, and is deleted.
    @Test
    fun aFilmDownloadedFromItsDetailsPlaysOfflineAndIsDeleted() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        val film = AppStart.item(activity, "The Lighthouse Keeper")
        // Registers a million total, free and available blocks for the app's external movies
        // folder, so free space is reported there when the download starts.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!, 1_000_000, 1_000_000, 1_000_000)
        // Granted before the tap, so the download starts with the notification permission already
        // held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppStart.open(activity, Screen.Details.createRoute(film.localId.toString(), "MOVIE"))
        ComposeTree.waitFor("the film's details") { ComposeTree.icons("Download").isNotEmpty() }
        ComposeTree.tapIcon("Download")
        assertEquals(activity.getString(R.string.download_started), ShadowToast.getTextOfLatestToast())

        AppStart.open(activity, Screen.Settings.route)
        ComposeTree.click(activity.getString(R.string.downloads))
        // The route is awaited before screenViewModel is called, so the view model fetched is the
        // downloads screen's.
        ComposeTree.waitFor("the downloads route") { AppStart.route(activity) == Screen.Downloads.route }
        val downloads = activity.screenViewModel<DownloadsViewModel>()
        ComposeTree.waitFor("the film listed") { downloads.items.value.size == 1 && ComposeTree.has("The Lighthouse Keeper") }
        // DownloadManager finishes it: the file is there and the row says so.
        val queued = (downloads.items.value.single() as DownloadListUi.Movie).item.download
        val manager = activity.getSystemService(DownloadManager::class.java)
        // The shadow keeps the request under the queued id; marking it successful is how the test
        // finishes the transfer, which the list then shows.
        shadowOf(shadowOf(manager).getRequest(queued.id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        ComposeTree.waitFor("the film ready offline") { ComposeTree.has(activity.getString(R.string.ready_offline)) }
        val localUri = (downloads.items.value.single() as DownloadListUi.Movie).item.download.localUri!!
        // Robolectric writes no file for a download, so the test writes 1024 bytes itself; the
        // parent folders come first because writeBytes fails when they are missing.
        File(Uri.parse(localUri).path!!).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024) { 1 })

        ComposeTree.click("The Lighthouse Keeper")
        // A finished download plays from its local URI, not from the film's stream URL.
        assertEquals(localUri, activity.globalPlayerViewModel.playerState.value.url)
        activity.globalPlayerViewModel.close()
        ComposeTree.tapIcon(activity.getString(R.string.delete))
        // The empty-list text shows that the single download was deleted.
        ComposeTree.waitFor("the empty list") { ComposeTree.has(activity.getString(R.string.no_downloads)) }
    }
}
