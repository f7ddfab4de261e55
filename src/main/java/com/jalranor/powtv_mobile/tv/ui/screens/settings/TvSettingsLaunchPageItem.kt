/*
 * Renders the launch-page settings row. It reads the stored page key from defaultLaunchPage and
 * maps it to a localized subtitle. On click it sets the shared choixOuvert state to
 * Choix.PAGE_DEMARRAGE, and whatever observes that state can then open the choice. Because the key
 * is read during composition, the subtitle follows each change of the key.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

internal class TvSettingsLaunchPageItem(
    private val defaultLaunchPage: State<String>,
    private val choixOuvert: MutableState<Choix?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val currentPage = defaultLaunchPage.value
        // "home" and every unrecognized key both show the home label, so an unexpected stored
        // value still produces a readable subtitle.
        val subtitle = when (currentPage) {
            "livetv" -> stringResource(R.string.live_tv)
            "movies" -> stringResource(R.string.movies_title)
            "series" -> stringResource(R.string.series_title)
            "home" -> stringResource(R.string.home_title)
            else -> stringResource(R.string.home_title)
        }
        SettingsActionItem(
            title = stringResource(R.string.launch_page),
            subtitle = subtitle,
            icon = Icons.Default.Home,
            onClick = remember { { choixOuvert.value = Choix.PAGE_DEMARRAGE } },
            type = TypeReglage.CHOIX,
            description = stringResource(R.string.help_launch_page)
        )
    }
}
