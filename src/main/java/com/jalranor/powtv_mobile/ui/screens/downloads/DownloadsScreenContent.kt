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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.EmptyState
import com.jalranor.powtv_mobile.ui.components.GlassPillTabs
import com.jalranor.powtv_mobile.ui.components.GlassTopBar
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

import d2.a0_2

/**
 * This is declared on BoxScope, so it can only be called inside a Box.
 */
@Composable
fun BoxScope.DownloadsScreenContent(
    navController: a0_2,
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
        GlassTopBar(
            title = stringResource(R.string.downloads),
            onBack = { navController.l() },
            actions = {
                if (items.value.isNotEmpty()) {
                    IconButton(
                        onClick = { viewModel.removeAll() },
                        modifier = Modifier.size(38.dp),
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = Color.White.copy(alpha = 0.08f),
                            contentColor = Color.White.copy(alpha = 0.85f),
                        ),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.DeleteSweep,
                            contentDescription = stringResource(R.string.downloads_remove_all),
                        )
                    }
                }
            },
        )

        GlassPillTabs(
            items = tabs,
            selectedIndex = selectedTabIndex.value,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
            onSelected = { selectedTabIndex.value = it },
        )

        // The empty state depends only on the current tab's items, so it can show while other tabs
        // still hold downloads.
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
                // Each row gets the whole list and its own index instead of the item, so the list
                // and index must stay in step.
                itemsIndexed(
                    items = filteredItems,
                ) { index, _ ->
                    DownloadItemContent(filteredItems, index, viewModel, playerViewModel, context)
                }
                // Extra 80dp of scroll room after the last row. It is added only when the list is
                // shown.
                item { Spacer(modifier = Modifier.height(80.dp)) }
            }
        }
    }
}
