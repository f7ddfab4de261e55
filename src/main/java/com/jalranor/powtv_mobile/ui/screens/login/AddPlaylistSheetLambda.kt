/*
 * Renders the add-playlist form as a column whose fields read and write five text states owned by
 * the caller, so everything typed survives recomposition and the caller can see it. The type
 * toggle writes "m3u" or "xtream" into typeState. That one value picks the title and the URL
 * label, and decides whether the username and password fields are shown. The Add button passes the
 * current values to onAdd, sending credentials only for the Xtream type. It stays disabled until
 * every field the chosen type needs is non-blank.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R

/**
 * Holds no state of its own: invoke must run in a composable context, and each edit goes straight
 * into the MutableState passed in, which then triggers recomposition.
 */
internal class AddPlaylistSheetLambda(
    private val onAdd: (String, String, String, String?, String?) -> Unit,
    private val typeState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val urlState: MutableState<String>,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Computed on each recomposition of the column; any type value other than "xtream"
            // gets the M3U title, the M3U URL label and hidden credential fields.
            val isXtream = typeState.value == "xtream"
            Text(
                text = stringResource(if (isXtream) R.string.add_xtream_account else R.string.add_m3u_list),
                color = TextPri,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(BgField)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The list order fixes the segments from left to right; clicking one writes its
                // literal into typeState, and the highlight follows from comparing that value on
                // the next recomposition.
                listOf("m3u", "xtream").forEach { type ->
                    val selected = typeState.value == type
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (selected) BgBase else Color.Transparent)
                            .border(if (selected) 1.dp else 0.dp, if (selected) BorderDim else Color.Transparent, RoundedCornerShape(10.dp))
                            .clickable { typeState.value = type }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = type.uppercase(),
                            color = if (selected) TextPri else TextSec,
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }

            // Playlist names are capped at 28 characters
            PremiumTextField(value = nameState.value, label = stringResource(R.string.playlist_name), onValueChange = { nameState.value = it.take(28) })

            PremiumTextField(
                value = urlState.value,
                label = stringResource(if (isXtream) R.string.server_url else R.string.m3u_link),
                onValueChange = { urlState.value = it }
            )

            // Hiding the credential fields does not clear them, so a username typed before
            // switching to M3U stays in state but is replaced by null at submit.
            AnimatedVisibility(isXtream) {
                AddPlaylistSheetVisibilityContent(usernameState, passwordState)
            }

            Spacer(Modifier.height(8.dp))

            // Arguments go to onAdd as name, type, url, username, password. Example: type "m3u"
            // with name and url filled enables the button whatever the credentials hold; type
            // "xtream" with a blank password keeps it disabled.
            PremiumButton(
                text = stringResource(R.string.add),
                onClick = {
                    onAdd(
                        nameState.value,
                        typeState.value,
                        urlState.value,
                        if (typeState.value == "xtream") usernameState.value else null,
                        if (typeState.value == "xtream") passwordState.value else null
                    )
                },
                enabled = nameState.value.isNotBlank() && urlState.value.isNotBlank() && (typeState.value == "m3u" || (usernameState.value.isNotBlank() && passwordState.value.isNotBlank()))
            )
        }
    }
}
