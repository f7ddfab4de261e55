/*
 * Fills the Play button's row with a play icon, an 8 dp gap and one bold label. The label is the
 * play or resume text, with a season and episode tag added only for series.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

@Composable
internal fun RowScope.PlayButtonContent(
    currentItem: PlaylistItem,
    targetEp: EpisodeUi?,
    effectiveResumeTime: String?,
) {
    Icon(Icons.Default.PlayArrow, null, Modifier.size(22.dp))
    Spacer(Modifier.width(8.dp))
    // A tag is made only for a series with a target episode. For example, season 2, episode 5
    // gives "S2 · E5", and a missing episode number gives just "S2".
    val label = when {
        currentItem.streamType == StreamType.SERIES && targetEp != null ->
            if (targetEp.episodeNum != null)
                "S${targetEp.season} \u00b7 E${targetEp.episodeNum}"
            else
                "S${targetEp.season}"
        else -> null
    }
    // A non-null resume time is formatted into play_resume; otherwise the plain play string is
    // used.
    val playLabel = if (effectiveResumeTime != null)
        stringResource(R.string.play_resume, effectiveResumeTime)
    else
        stringResource(R.string.play)
    // The parts are joined by a spaced middle dot, e.g. "<playLabel>  ·  S2 · E5". With no tag the
    // text is playLabel alone.
    Text(
        text       = if (label != null) "$playLabel  \u00b7  $label" else playLabel,
        fontSize   = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}
