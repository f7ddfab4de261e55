/*
 * Draws four switches for movies, series, live and guide. Each switch shows one show flag from the
 * profile and sends its new value to updatePreferences under only the matching named argument,
 * with a Divider between each pair. VisibilityToggles builds the content object and invokes it in
 * place.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile

private class SwitchRowsContent(
    private val currentProfile: Profile,
    private val viewModel: EditPlaylistViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val moviesTitle = stringResource(R.string.movies_title)
        // The movies, series and live flags set here are the same ones CategoriesGroup reads, so
        // turning them off also removes the matching category rows.
        SwitchRow(moviesTitle, currentProfile.showVod) { viewModel.updatePreferences(showVod = it) }
        Divider()
        val seriesTitle = stringResource(R.string.series_title)
        SwitchRow(seriesTitle, currentProfile.showSeries) { viewModel.updatePreferences(showSeries = it) }
        Divider()
        val liveTitle = stringResource(R.string.live)
        SwitchRow(liveTitle, currentProfile.showLive) { viewModel.updatePreferences(showLive = it) }
        Divider()
        val tvGuide = stringResource(R.string.tv_guide)
        SwitchRow(tvGuide, currentProfile.showEpg) { viewModel.updatePreferences(showEpg = it) }
    }
}

/** The switches of the sections shown for the playlist (movies, series, live, guide). */
@Composable
internal fun VisibilityToggles(currentProfile: Profile, viewModel: EditPlaylistViewModel) {
    SwitchRowsContent(currentProfile, viewModel)()
}
