/*
 * Renders a metadata card for one playlist item inside a lazy list row, then adds bottom spacing.
 * The card keeps its own focus flag in remembered state and restyles its background and border
 * from it. The name and release date always appear, with a localized placeholder when the date is
 * null. Director and cast appear only when present and not blank.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R

/** Focusable footer card listing the item's metadata, followed by bottom spacing. */
internal class ItemInfoContent(
    private val currentItem: PlaylistItem,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Remembered in composition, so the focus styling survives recomposition but resets if the
        // row leaves composition.
        var footerFocused by remember { mutableStateOf(false) }
        // onFocusChanged comes before focusable so it observes this Box's own focus. Modifier
        // order matters: the first padding insets the card from the row edges, while the last
        // padding applies inside the border.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .padding(horizontal = 64.dp)
                .onFocusChanged { footerFocused = it.hasFocus }
                .focusable()
                .background(
                    if (footerFocused) BgCard.copy(alpha = 0.85f) else BgCard.copy(alpha = 0.5f),
                    RoundedCornerShape(10.dp),
                )
                .border(
                    width = if (footerFocused) 2.dp else 1.dp,
                    color = if (footerFocused) TextPrimary.copy(alpha = 0.7f) else SurfaceBorder,
                    shape = RoundedCornerShape(10.dp),
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FooterMeta(
                    label = stringResource(R.string.original_title),
                    value = currentItem.name,
                )
                // let on a nullable value always runs, so the release-date row is shown even when
                // the date is null.
                currentItem.releaseDate.let { date ->
                    FooterMeta(
                        label = stringResource(R.string.release_date),
                        value = date ?: stringResource(R.string.unknown),
                    )
                }
                currentItem.director?.takeIf { it.isNotBlank() }?.let { dir ->
                    FooterMeta(
                        label = stringResource(R.string.director),
                        value = dir,
                    )
                }
                // Cast text is cut to its first 120 characters with no ellipsis, so a
                // 300-character list shows only characters 0 to 119.
                currentItem.cast?.takeIf { it.isNotBlank() }?.let { cast ->
                    FooterMeta(
                        label = stringResource(R.string.casting),
                        value = cast.take(120),
                    )
                }
            }
        }
        Spacer(Modifier.height(48.dp))
    }
}
