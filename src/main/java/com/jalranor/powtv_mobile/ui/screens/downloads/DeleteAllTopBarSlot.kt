/*
 * Builds the composable content of a top-bar row slot. It reads the downloads list state inside
 * that content, so the slot recomposes when the list changes. While the list has items, it shows a
 * red delete-sweep button that calls removeAll on the view model.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.GlassIconButton

/** Top-bar action that removes every download; shown only while the list is not empty. */
internal fun DeleteAllTopBarSlot(
    viewModel: DownloadsViewModel,
    itemsDelegate: State<List<DownloadListUi>>
): @Composable RowScope.() -> Unit = {
    val items by itemsDelegate
    if (items.isNotEmpty()) {
        // The click handler is remembered with viewModel as its key, so recompositions reuse the
        // same lambda until the view model changes. When the list becomes empty, the button leaves
        // composition entirely.
        GlassIconButton(
            icon = Icons.Default.DeleteSweep,
            contentDescription = stringResource(R.string.delete_all),
            tint = AccentRed,
            onClick = remember(viewModel) { { viewModel.removeAll() } }
        )
    }
}
