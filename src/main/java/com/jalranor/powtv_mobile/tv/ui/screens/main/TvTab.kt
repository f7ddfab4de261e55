/*
 * Defines the TV main screen tabs, each pairing a string resource for its title with a rounded
 * Material icon. Declaration order fixes each entry's ordinal and its place in entries, so
 * reordering changes any code that relies on either.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

import com.jalranor.powtv_mobile.tv.R

enum class TvTab(
    val titleRes: Int,
    val icon: ImageVector,
) {
    Search(
        R.string.search,
        Icons.Rounded.Search,
    ),
    Home(
        R.string.home_title,
        Icons.Rounded.Home,
    ),
    LiveTv(
        R.string.live_tv,
        Icons.Rounded.LiveTv,
    ),
    /**
     * Unlike the other tabs, this title string comes from the core module's resources rather than
     * this module's R.
     */
    Guide(
        com.jalranor.powtv_mobile.core.R.string.guide_tab_title,
        Icons.Rounded.DateRange,
    ),
    Movies(
        R.string.movies_title,
        Icons.Rounded.Movie,
    ),
    Series(
        R.string.series_title,
        Icons.Rounded.VideoLibrary,
    ),
    Settings(
        R.string.settings,
        Icons.Rounded.Settings,
    ),
}
