/*
 * Draws one row of the TV live channel list, chosen by its position in items, with a wide channel
 * button followed by two square toggle buttons. The constructor carries state shared by all rows:
 * the playing channel's id, the index that receives the list's entry focusRequester, and the
 * localId that must get focus back. After that restore, the row calls onFocusRendu. Clicks go to
 * onChannelClick or to toggle actions, which receive the row's local flag state, the channels list
 * and both focus requesters. Every key press in the row passes first through an edge filter built
 * from its index and channels.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme

import com.jalranor.powtv_mobile.data.model.PlaylistItem

import kotlinx.coroutines.CoroutineScope

/**
 * Rendu d'un élément de la colonne des chaînes (TV) : une ligne avec
 * - le bouton de la chaîne, mis en évidence si elle est en cours de lecture
 * - le bouton de la liste personnelle
 * - le bouton des favoris
 */
@OptIn(ExperimentalTvMaterial3Api::class)
internal class ChannelsColumnItem(
    private val items: List<PlaylistItem>,
    private val playingChannelId: String?,
    private val channelFocusTargetIndex: Int,
    private val focusVersChaine: Int?,
    private val onFocusRendu: () -> Unit,
    private val channels: List<PlaylistItem>,
    private val categoriesFocusRequester: FocusRequester,
    private val focusRequester: FocusRequester,
    private val onChannelFocus: (PlaylistItem) -> Unit,
    private val onChannelClick: (PlaylistItem) -> Unit,
    private val onTogglePersonalList: (PlaylistItem) -> Unit,
    private val title: String,
    private val scope: CoroutineScope,
    private val onToggleFavorite: (PlaylistItem) -> Unit,
    private val libelleFavoris: String,
) {
    /**
     * Reads items[index], so index must lie within items or the call throws
     * IndexOutOfBoundsException; the lazy list should therefore be sized from items.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Playing is matched by id, while the focus restore below matches by localId.
        val isPlaying     = playingChannelId == item.id
        // Only the row whose index equals channelFocusTargetIndex attaches the shared
        // focusRequester, so an index outside the list attaches it to no row.
        val isFocusTarget = index == channelFocusTargetIndex
        // The toggle action and the icon share this local copy, which is rebuilt from
        // item.isPersonalList whenever that field changes, so a new value from the data replaces
        // any local change.
        val isInPl        = remember(item.isPersonalList) { mutableStateOf(item.isPersonalList) }
        val isFavorite    = remember(item.isFavorite)     { mutableStateOf(item.isFavorite) }

        // Belongs to this row alone and is always attached to the channel button, unlike the
        // shared focusRequester.
        val channelFocusRequester = remember { FocusRequester() }
        // Set just before the restore request and cleared by the next focus gain of the channel
        // button.
        val isDemandingFocus      = remember { mutableStateOf(false) }
        // The restore target is identified by this localId, compared with focusVersChaine.
        val channelLocalId        = item.localId

        // Rend le focus à cette chaîne lorsqu'elle est la cible demandée
        if (focusVersChaine != null && focusVersChaine == channelLocalId) {
            // Uses Unit and onFocusRendu as keys. It runs once each time this row becomes the
            // restore target and is cancelled when the row stops being one. It also restarts if
            // onFocusRendu changes.
            LaunchedEffect(Unit, onFocusRendu) {
                // The flag marks the focus that follows as a restore, not a move by the user.
                isDemandingFocus.value = true
                // If requestFocus throws, for instance when the requester is not yet attached to a
                // node, runCatching swallows the failure and onFocusRendu still runs.
                runCatching { channelFocusRequester.requestFocus() }
                // Runs after the attempt whether or not it succeeded, so the caller always learns
                // the restore was tried.
                onFocusRendu()
            }
        }

        // The filter is rebuilt only when index or channels change; onPreviewKeyEvent calls it
        // before the buttons see the key, and a true result consumes the key.
        val keyEffects = remember(index, channels) { ChannelEdgeKeyFilter(index, channels) }
        // The two toggles take a fixed 36dp each and the gaps take 4dp each, so on a 300dp-wide
        // row the channel button gets 300 - 72 - 8 = 220dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent(keyEffects),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both requesters can sit on this one button, so focus can reach it through the list's
            // entry point or through the row's own restore. A playing channel gets a 15% primary
            // tint, and focus overrides both states with full primary.
            Button(
                onClick = remember(onChannelClick, item) { { onChannelClick(item) } },
                modifier = Modifier
                    .weight(1f)
                    // D-pad left from a channel goes back to the categories column.
                    .focusProperties { left = categoriesFocusRequester }
                    .then(if (isFocusTarget) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusRequester(channelFocusRequester)
                    .onFocusChanged { state ->
                        // A focus given back by the restore above only clears the flag; a focus
                        // the user moves here reports the channel.
                        if (state.isFocused) {
                            // Only focus gains are handled; losing focus changes nothing here.
                            if (isDemandingFocus.value) isDemandingFocus.value = false else onChannelFocus(item)
                        }
                    },
                shape  = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                colors = ButtonDefaults.colors(
                    containerColor        = if (isPlaying) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) else Color.Transparent,
                    contentColor          = if (isPlaying) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.85f),
                    focusedContainerColor = MaterialTheme.colorScheme.primary,
                    focusedContentColor   = Color.White,
                ),
            ) {
                ChannelButtonContent(item, isPlaying)
            }

            // The remember keys include the isInPl State object, which is replaced only when
            // item.isPersonalList changes, so the action is rebuilt then or when any other key
            // changes.
            Button(
                onClick  = remember(
                    isInPl, onTogglePersonalList, item, title, scope,
                    channels, categoriesFocusRequester, focusRequester
                ) {
                    // Receives the State itself rather than its value, so the action can read and
                    // change the current flag at click time.
                    PersonalListToggleAction(
                        onTogglePersonalList, item, title, scope,
                        isInPl, channels, categoriesFocusRequester, focusRequester
                    )
                },
                modifier = Modifier.width(36.dp).height(36.dp),
                shape    = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                contentPadding = PaddingValues(0.dp),
                colors   = ButtonDefaults.colors(
                    containerColor        = Color.Transparent,
                    contentColor          = if (isInPl.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.85f),
                    focusedContainerColor = MaterialTheme.colorScheme.primary,
                    focusedContentColor   = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                // Invoked with the Button content's RowScope as receiver, and shows the current
                // isInPl value.
                PersonalListAnimatedContent(isInPl)(this)
            }

            // Same pattern as the personal-list toggle, except that libelleFavoris is also passed
            // to the action.
            Button(
                onClick  = remember(
                    isFavorite, onToggleFavorite, item, title, libelleFavoris, scope,
                    channels, categoriesFocusRequester, focusRequester
                ) {
                    // Gets the isFavorite State, not a snapshot, so a click works on the flag's
                    // current value.
                    FavoriteToggleAction(
                        onToggleFavorite, item, title, libelleFavoris, scope,
                        isFavorite, channels, categoriesFocusRequester, focusRequester
                    )
                },
                modifier = Modifier.width(36.dp).height(36.dp),
                shape    = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                contentPadding = PaddingValues(0.dp),
                colors   = ButtonDefaults.colors(
                    containerColor        = Color.Transparent,
                    contentColor          = if (isFavorite.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.85f),
                    focusedContainerColor = MaterialTheme.colorScheme.primary,
                    focusedContentColor   = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                // Reads the same isFavorite State that colors this button, so the icon and color
                // follow the same value.
                FavoriteAnimatedContent(isFavorite)(this)
            }
        }
    }
}
