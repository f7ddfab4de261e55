/*
 * Renders the body of a profile editor dialog: a name field, a four-column avatar grid, a PIN
 * section and an optional delete action. Every edit is written into MutableState objects the
 * caller passes in, and this composable keeps no state of its own, so the dialog owner reads the
 * final name, avatar key and PIN from those same states. The PIN field replaces its button only
 * once changePinState becomes true. The delete row appears only when onDelete is non-null, and
 * tapping it sets confirmDeleteState instead of calling onDelete.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.components.GlassTextField
import com.jalranor.powtv_mobile.ui.components.PowUi

@Composable
internal fun ProfileEditorDialogContent(
    seed: String,
    initial: UserProfile?,
    nameState: MutableState<String>,
    avatarKeyState: MutableState<String>,
    changePinState: MutableState<Boolean>,
    pinState: MutableState<String>,
    confirmDeleteState: MutableState<Boolean>,
    onDelete: (() -> Unit)?
) {
    // ---- Column principale -----------------------------------------------
    androidx.compose.foundation.layout.Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each change is cut to its first 18 characters, so a 25-character paste keeps only the
        // first 18.
        GlassTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it.take(18) },
            placeholder = stringResource(R.string.user_profile_name_hint)
        )

        Spacer(Modifier.height(20.dp))
        Text(stringResource(R.string.profile_choose_avatar).uppercase(),
            color = PowUi.textMuted, fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
        Spacer(Modifier.height(10.dp))
        // The fixed 200dp height bounds the grid, so it scrolls inside that box instead of growing
        // with the number of styles.
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            modifier = Modifier.height(200.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // There is one cell per DiceBear style, keyed by index. ProfileEditorItemContent
            // returns a cell lambda, which is called at once with this grid item scope and the
            // index, and it gets the shared avatar, initial-profile and name state.
            items(DiceBear.styles.size, contentType = ProfileEditorItemsContentType(ProfileEditorItemsDefaultKey, DiceBear.styles)) { index ->
                ProfileEditorItemContent(
                    DiceBear.styles,
                    seed,
                    avatarKeyState,
                    initial,
                    nameState,
                )(this, index)
            }
        }

        Spacer(Modifier.height(18.dp))
        if (!changePinState.value) {
            // When initial is null (a new profile), the safe call gives null and the "set" label
            // is shown.
            val buttonLabel = if (initial?.hasPin == true) {
                stringResource(R.string.profile_pin_change)
            } else {
                stringResource(R.string.profile_pin_set)
            }
            BoutonDiscret(
                buttonLabel,
                {
                    // Opening the PIN editor also empties pinState, so no earlier entry carries
                    // over into the field.
                    changePinState.value = true
                    pinState.value = ""
                },
                Color.White.copy(alpha = 0.75f)
            )
        } else {
            // This field is shown only while changePinState is true, and nothing here sets that
            // state back to false.
            GlassTextField(
                value = pinState.value,
                // Keep only digits, at most 6
                onValueChange = { pinState.value = it.filter { c -> c.isDigit() }.take(6) },
                placeholder = stringResource(R.string.profile_pin_new),
                isPassword = true,
                keyboardType = KeyboardType.NumberPassword
            )
            // The remove option is offered only when the existing profile already has a PIN. It
            // only empties pinState, and the dialog owner decides what an empty PIN means.
            if (initial?.hasPin == true) {
                BoutonDiscret(
                    stringResource(R.string.profile_pin_remove),
                    { pinState.value = "" },
                    Color.White.copy(alpha = 0.6f)
                )
            }
        }

        // ---- Suppression --------------------------------------------------
        if (onDelete != null) {
            Spacer(Modifier.height(14.dp))
            // A 1dp divider at 10% white separates the delete action from the PIN controls.
            androidx.compose.foundation.layout.Box(
                Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.10f))
            )
            Spacer(Modifier.height(6.dp))
            // A tap only raises confirmDeleteState, so the actual deletion waits for whatever
            // observes that flag.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(14.dp)).clickable { confirmDeleteState.value = true },
                contentAlignment = Alignment.Center
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The content description is null because the red text label next to the icon
                    // carries the meaning.
                    Icon(Icons.Default.Delete, null, Modifier.size(18.dp), AccentRed)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.delete), color = AccentRed, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
