package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Renders the main content of a channel card.
 *
 * This component is responsible for laying out the channel logo, the current program information,
 * and the action buttons (Personal List, Favorite) on top of that logo.
 *
 * @property channel The [PlaylistItem] to display.
 * @property onPersonalListClick Callback invoked when the Personal List button is clicked.
 * @property isPersonalList Boolean indicating if the channel is in the Personal List.
 * @property onFavoriteClick Callback invoked when the Favorite button is clicked.
 * @property isFavorite Boolean indicating if the channel is marked as a favorite.
 * @property program The current [EpgProgram].
 */
internal class ChannelCardContent(
    private val channel: PlaylistItem,
    private val onPersonalListClick: () -> Unit,
    private val isPersonalList: Boolean,
    private val onFavoriteClick: () -> Unit,
    private val isFavorite: Boolean,
    private val program: EpgProgram?
) {
    /**
     * Extension on ColumnScope, so this can only be called from inside a Column. The Box fills the
     * whole space that Column gives it.
     */
    @Composable
    fun ColumnScope.invoke() {
        // Box draws its children in declaration order, so each later child sits on top. The logo
        // must stay first, or it would cover the buttons and the program strip.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Logo in the middle, with extra bottom padding leaving room for the program info
            ChannelLogo(
                item = channel,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 40.dp)
                    .align(Alignment.Center),
                fallbackSize = 30.sp
            )

            // Top-left: Personal List button
            Box(modifier = Modifier.align(Alignment.TopStart).padding(4.dp)) {
                // A 60% black circle behind the icon keeps it readable over whatever colors the
                // logo has.
                Surface(
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.6f)
                ) {
                    PersonalListButton(
                        onPersonalListClick = onPersonalListClick,
                        isPersonalList = isPersonalList
                    )
                }
            }

            // Top-right: Favorite button
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                // Same circle backdrop as the Personal List button. Change both together so the
                // two corners match.
                Surface(
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.6f)
                ) {
                    FavoriteButton(
                        onFavoriteClick = onFavoriteClick,
                        isFavorite = isFavorite
                    )
                }
            }

            // Program info anchored at the bottom
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.95f)
            ) {
                // This strip is 95% opaque and overlaps the bottom of the logo. Only the logo's
                // 40.dp bottom padding keeps it clear, so a strip taller than that hides part of
                // the logo.
                ChannelNameAndProgram(
                    channel = channel,
                    program = program
                )
            }
        }
    }
}
