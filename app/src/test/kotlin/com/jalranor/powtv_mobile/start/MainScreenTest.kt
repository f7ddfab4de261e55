package com.jalranor.powtv_mobile.start

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Behind the licence gate: with a chosen playlist (the stand-in's Xtream account, imported), the
 * real AppNavigation shows the main route with its bottom tabs, and a tap switches tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    private fun selected(label: String) = ComposeTree.isSelected(label)

    @Test
    fun theMainRouteShowsItsBottomTabsAndATapSwitchesTab() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.choosePlaylist(activity)
        AppStart.open(activity, Screen.Main.route)

        ComposeTree.waitFor("the bottom tabs") { listOf("Home", "Live TV", "Movies", "Series", "Search").all { ComposeTree.icons(it).isNotEmpty() } }
        ComposeTree.waitFor("Home selected") { selected("Home") }

        ComposeTree.tapIcon("Movies")
        ComposeTree.waitFor("Movies selected") { selected("Movies") }
        assertEquals(listOf(false, true), listOf(selected("Home"), selected("Movies")))
    }
}
