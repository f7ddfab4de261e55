/*
 * Lays out the downloads screen inside a box: a top bar with back navigation and a delete-all
 * slot, pill tabs, then either an empty state or a scrolling list of download rows. Filtering is
 * left to the caller. Tab taps only write the new index into the caller-owned selectedTabIndex,
 * and the already filtered list arrives as filteredItems. Each row is drawn by the function that
 * ItemsIndexedItemContent returns, called with the lazy item scope and the row index.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.EmptyState
import com.jalranor.powtv_mobile.ui.components.GlassPillTabs
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

import androidx.navigation.NavController

@Composable
fun BoxScope.DownloadsScreenContent(
    navController: NavController,
    tabs: List<String>,
    filteredItems: List<DownloadListUi>,
    viewModel: DownloadsViewModel,
    playerViewModel: GlobalPlayerViewModel,
    context: Context,
    items: State<List<DownloadListUi>>,
    selectedTabIndex: MutableState<Int>,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back pops the navigation stack. The delete-all slot gets the full items state rather
        // than filteredItems.
        GlassTopBar(
            title = stringResource(R.string.downloads),
            onBack = { navController.popBackStack() },
            actions = DeleteAllTopBarSlot(viewModel, items),
        )

        GlassPillTabs(
            items = tabs,
            selectedIndex = selectedTabIndex.value,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
            onSelected = { selectedTabIndex.value = it },
        )

        // The check runs on the filtered list, so a tab with no matching entries shows the empty
        // state even when other tabs hold downloads.
        if (filteredItems.isEmpty()) {
            EmptyState(
                title = stringResource(R.string.no_downloads),
                icon = Icons.Filled.Download,
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                itemsIndexed(
                    items = filteredItems,
                ) { index, _ ->
                    ItemsIndexedItemContent(filteredItems, viewModel, playerViewModel, context)(this, index)
                }
                // Adds 80dp of blank space after the last row, on top of the 18dp content padding.
                item { Spacer(modifier = Modifier.height(80.dp)) }
            }
        }
    }
}
