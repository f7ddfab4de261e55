/*
 * Renders one lazy-list item for a TV details screen: a section title followed by one focusable
 * button per cross-profile alternate. The alternates come from a Compose State that the class
 * holds, and the view model is used only when a button is clicked. Each button shows the
 * alternate's profile name as a small badge and the item name beside it. A click passes that
 * alternate's item localId to the view model's selectSource.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

/**
 * Lazy list item content for the "Other Sources" section, listing
 * cross-profile alternates; selecting one switches the source.
 */
class TvDetailsOtherSourcesItem(
    private val crossProfileAlternates: State<List<DetailsViewModel.CrossProfileAlternate>>,
    private val viewModel: DetailsViewModel
) {

    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item's content, with an instance of this class brought into scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier.padding(horizontal = 64.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.other_sources))
            Spacer(Modifier.height(14.dp))

            // Reading the State's value during composition subscribes this item to it, so the
            // buttons are rebuilt when the list changes. An empty list leaves only the title and
            // the trailing spacer. The click lambda is remembered with viewModel and alternate as
            // keys, so the same instance is reused across recompositions until either of them
            // changes.
            crossProfileAlternates.value.forEach { alternate ->
                val onAlternateSelected = remember(viewModel, alternate) {
                    { viewModel.selectSource(alternate.item.localId) }
                }

                // The button takes 60% of the column's width. When it gains focus from D-pad
                // navigation, its container turns AccentRed and its 1dp SurfaceBorder outline
                // becomes a 2dp white one.
                Button(
                    onClick = onAlternateSelected,
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .padding(vertical = 4.dp),
                    colors = ButtonDefaults.colors(
                        containerColor = BgGlass,
                        contentColor = Color.White,
                        focusedContainerColor = AccentRed,
                        focusedContentColor = Color.White
                    ),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(12.dp)),
                    border = ButtonDefaults.border(
                        border = Border(BorderStroke(1.dp, SurfaceBorder)),
                        focusedBorder = Border(BorderStroke(2.dp, Color.White))
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The profile name is drawn as a badge with a translucent AccentRed fill
                        // and a rounded outline. It is limited to one line with no ellipsis, so a
                        // long name is clipped.
                        Text(
                            alternate.profileName,
                            modifier = Modifier
                                .background(
                                    color = AccentRed.copy(alpha = 0.30f),
                                    shape = RoundedCornerShape(6.dp)
                                )
                                .border(
                                    width = 1.dp,
                                    color = AccentRed.copy(alpha = 0.45f),
                                    shape = RoundedCornerShape(6.dp)
                                )
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                            color = TextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                        // Because of weight(1f), the item name gets whatever row width is left
                        // after the badge and the 12dp gap, and overflowing text ends in an
                        // ellipsis.
                        Text(
                            alternate.item.name,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }

        // Adds 48dp of empty space after the column, outside its 64dp horizontal padding.
        Spacer(Modifier.height(48.dp))
    }
}
