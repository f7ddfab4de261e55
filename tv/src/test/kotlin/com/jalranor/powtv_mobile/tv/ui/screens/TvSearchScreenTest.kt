/*
 * Opens the search route through tvAt, types a query that matches one film and one series, and
 * toggles the Series and Movies type filters. Each filter is judged by one title showing and the
 * other gone. The remaining result is then opened, and the Details route is checked for its id and
 * type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens

import android.view.KeyEvent.KEYCODE_BACK
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.tv.TV_QUALIFIERS
import com.jalranor.powtv_mobile.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search with the type filter, over the stand-in's playlist. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_QUALIFIERS)
class TvSearchScreenTest : AppTest() {

    @Test
    fun aQueryFindsMoviesAndSeriesAndTheTypeFilterKeepsOneKind() {
        val activity = tvAt(Screen.Search.route)
        ComposeTree.waitFor("the search page") { ComposeTree.has("Search movies, series, channels") }
        // The field is found by its placeholder text, and "Les" matches both a film and a series,
        // so both kinds show before any filter is picked.
        ComposeTree.type("Search movies, series, channels", "Les")
        ComposeTree.waitFor("the results") { ComposeTree.has("Les Jardins de Mars") && ComposeTree.has("Les Veilleurs") }

        ComposeTree.click("Series")
        ComposeTree.waitFor("the series only") { ComposeTree.has("Les Veilleurs") && !ComposeTree.has("Les Jardins de Mars") }
        ComposeTree.click("Les Veilleurs")
        ComposeTree.waitFor("the series' details") { activity.shown()[0] == Screen.Details.route }
        // shown() returns the route, id and type, and the type argument is what tells a series
        // apart from a movie.
        assertEquals(listOf(Screen.Details.route, AppStart.item(activity, "Les Veilleurs").localId.toString(), "series"), activity.shown())

        ComposeTree.press(KEYCODE_BACK)
        // Waiting for the Search route makes sure the Movies click lands on the search page rather
        // than on the details.
        ComposeTree.waitFor("the search again") { AppStart.route(activity) == Screen.Search.route }
        ComposeTree.click("Movies")
        ComposeTree.waitFor("the movies only") { ComposeTree.has("Les Jardins de Mars") && !ComposeTree.has("Les Veilleurs") }
        ComposeTree.click("Les Jardins de Mars")
        ComposeTree.waitFor("the film's details") { activity.shown()[0] == Screen.Details.route }
        assertEquals(listOf(Screen.Details.route, AppStart.item(activity, "Les Jardins de Mars").localId.toString(), "movie"), activity.shown())
    }
}
