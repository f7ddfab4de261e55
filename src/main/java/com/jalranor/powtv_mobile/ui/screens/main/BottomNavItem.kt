/*
 * Defines a fixed set of bottom navigation destinations, each pairing a route string with a title
 * string and an icon drawable.
 */
package com.jalranor.powtv_mobile.ui.screens.main

import com.jalranor.powtv_mobile.R

/**
 * titleRes and iconRes hold Android resource ids rather than text or images, so callers must
 * resolve them.
 */
sealed class BottomNavItem(
    val route: String,
    val titleRes: Int,
    val iconRes: Int
) {
    object Home : BottomNavItem("home", R.string.home_title, R.drawable.ic_nav_home)
    object LiveTv : BottomNavItem("live_tv", R.string.live_tv, R.drawable.ic_nav_live_tv)
    object Movies : BottomNavItem("movies", R.string.movies_title, R.drawable.ic_nav_movies)
    object Series : BottomNavItem("series", R.string.series_title, R.drawable.ic_nav_series)
    object Search : BottomNavItem("search", R.string.search, R.drawable.ic_nav_search)
}
