/*
 * Renders one avatar cell of the profile editor grid. The item at index is cast to an avatar key
 * and shown as a tile using the shared name and seed. The tile is marked selected when the key
 * equals avatarKey. Clicking writes the key into avatarKey, which changes which tile shows as
 * selected.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class WiwProfileEditorItem(
    private val items: List<*>,
    private val avatarFocus: FocusRequester,
    private val name: MutableState<String>,
    private val avatarSeed: MutableState<String>,
    private val avatarKey: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item must be a String; any other type throws a ClassCastException.
        val avatar = items[index] as String
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Only the first tile carries avatarFocus. The click lambda is remembered per avatar.
            WiwAvatarTile(
                key = avatar,
                name = name.value,
                avatarSeed = avatarSeed.value,
                selected = avatar == avatarKey.value,
                onClick = remember(avatar) { { avatarKey.value = avatar } },
                modifier = if (index == 0) Modifier.focusRequester(avatarFocus) else Modifier,
            )
        }
    }
}
