/*
 * Builds the hero carousel at the top of the series grid from a list of matched TV entries and a
 * logo map held in Compose State. Reading the logo map's value here recomposes the header when
 * logos change. The hero list and height are plain constructor values that change only with a new
 * instance.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.navigation.Screen

@Suppress("INVISIBLE_MEMBER")
internal class HeroItem(
    private val heroList: List<MatchedTmdbTv>,
    private val heroHeight: Dp,
    private val navController: NavController,
    private val tvLogos: State<Map<Int, String?>>,
) {

    /**
     * The hero carousel header of the Series catalog.
     *
     * The settings action opens the settings screen; tapping a featured item opens its details.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val heroListLocal = heroList
        val tvLogosLocal = tvLogos.value
        val heroHeightLocal = heroHeight
        val onSettingsClickLocal: () -> Unit = { navController.navigate(Screen.Settings.route) }
        // Details always opens with type "SERIES" and the fixed tag "series_hero", whatever the
        // item, so every hero item shares one tag.
        val onFeaturedClickLocal: (MatchedTmdbTv) -> Unit = { h ->
            navController.navigate(Screen.Details.createRoute(h.localId.toString(), "SERIES", "series_hero"))
        }
        HeroCarouselSection(
            stableItems = heroListLocal,
            logoMap = tvLogosLocal,
            height = heroHeightLocal,
            onProfileClick = onSettingsClickLocal,
            onItemClick = onFeaturedClickLocal,
        )
    }
}
