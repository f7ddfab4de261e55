/*
 * Draws one cell of the avatar-picker grid as a circular avatar preview that selects itself when
 * tapped. The grid item at the given index is turned into an avatar key with `DiceBear.keyFor` and
 * the shared seed. That key is compared with the shared `avatarKeyDelegate` state to choose a
 * thick or thin border, and a click writes the key back into that state. The preview uses the same
 * key and seed, plus the initial profile's colour and the name currently being edited.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.components.ProfileAvatarContent

/**
 * `items` must hold strings, and `index` must be a valid position in it.
 */
class ProfileEditorItemContent(
    private val items: List<Any?>,
    private val seedInlined: String,
    private val avatarKeyDelegate: MutableState<String>,
    private val initial: UserProfile?,
    private val nameDelegate: MutableState<String>,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws if the item at this index is not a String.
        val key = items[index] as String
        // This derived key, not the raw item, is what gets stored and compared. So two items that
        // produce the same key would both show as selected.
        val avatarKey = DiceBear.keyFor(key, seedInlined)
        val modifier = (Modifier
            .aspectRatio(1f)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.06f)))
            .then(
                // The selected avatar gets a thicker accent border
                if (avatarKey == avatarKeyDelegate.value)
                    Modifier.border(3.dp, AccentRed, CircleShape)
                else
                    Modifier.border(1.dp, Color.White.copy(alpha = 0.10f), CircleShape)
            )
            .clickable { avatarKeyDelegate.value = avatarKey }
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            val keyK = avatarKey
            val colorK = initial?.color
            // A blank name, such as "  ", renders as "?", and the name is read from state so the
            // preview follows edits.
            val nameK = nameDelegate.value.ifBlank { "?" }
            val seedK = seedInlined
            ProfileAvatarContent(
                keyK,
                colorK,
                nameK,
                seedK,
                24.dp,
                18.sp,
            )
        }
    }
}
