/*
 * Shows a hint line and then one checkbox row for each playlist, so the user can pick which
 * playlists a profile gets. The selection lives in a caller-owned snapshot list of playlist ids,
 * and it is read and written right here. Tapping a row or its checkbox adds or removes that
 * playlist's id. Because the list is snapshot state, each change triggers recomposition, so every
 * checkbox shows whether its id is in the list.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile

/**
 * The instance is itself a composable lambda. The caller passes the playlists to render and the
 * shared `cochees` id list, which stays the single source of truth for the selection.
 */
class PlaylistPickerChecklist(
    private val playlists: List<Profile>,
    private val cochees: SnapshotStateList<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column {
            Text(
                stringResource(R.string.profile_playlists_hint),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
            Spacer(Modifier.height(14.dp))
            // Rows follow the order of `playlists`, and each row is keyed to its playlist only by
            // `pl.id`.
            for (pl in playlists) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Toggles the playlist's selection
                            if (cochees.contains(pl.id)) {
                                // `remove` drops only the first matching entry, so an id present
                                // twice would still count as selected.
                                cochees.remove(pl.id)
                            } else {
                                cochees.add(pl.id)
                            }
                        }
                        .padding(vertical = 10.dp),
                ) {
                    // The checked state is computed fresh from `cochees` on every recomposition
                    // and is not held locally, so the row click and the checkbox callback stay in
                    // agreement.
                    Checkbox(
                        checked = cochees.contains(pl.id),
                        onCheckedChange = { checked ->
                            if (checked) {
                                // A true `checked` means the box was unchecked, so the id is
                                // added.
                                cochees.add(pl.id)
                            } else {
                                cochees.remove(pl.id)
                            }
                        },
                        colors = CheckboxDefaults.colors(
                            checkedColor = AccentRed,
                            uncheckedColor = Color.White.copy(alpha = 0.45f),
                        ),
                    )
                    Spacer(Modifier.width(8.dp))
                    // `weight(1f)` gives the name the width left after the checkbox and spacer. A
                    // long name is cut to one ellipsized line and never wraps the row.
                    Text(
                        pl.name,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
