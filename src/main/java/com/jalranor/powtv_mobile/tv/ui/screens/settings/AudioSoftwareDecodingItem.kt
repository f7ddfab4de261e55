/*
 * Renders the software audio decoding switch row. The current boolean picks one of two string
 * resources, which gives the full description and, cut before the first " · ", the subtitle. A
 * click asks the view model to store the opposite value, and the switch follows only once the
 * passed State changes.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

@Composable
fun LazyItemScope.AudioSoftwareDecodingItem(
    viewModel: SettingsViewModel,
    audioSoftwareDecoding: State<Boolean>
) {
    val description = if (audioSoftwareDecoding.value) {
        stringResource(R.string.audio_sw_on)
    } else {
        stringResource(R.string.audio_sw_off)
    }
    // substringBefore returns the whole string when " · " is absent, so the subtitle then equals
    // the description. The click lambda reads the State at click time, not at composition.
    SettingsActionItem(
        title = stringResource(R.string.audio_sw_title),
        subtitle = description.substringBefore(" · "),
        description = description,
        icon = Icons.Default.GraphicEq,
        type = TypeReglage.INTERRUPTEUR,
        checked = audioSoftwareDecoding.value,
        onClick = { viewModel.setAudioSoftwareDecoding(!audioSoftwareDecoding.value) }
    )
}
