/*
 * Builds the category visibility editor: a top bar with back and save, a hint row with a
 * select-all chip, and a draggable list of categories. Every edit acts on the shared localItems
 * snapshot list, so Compose recomposes rows as entries are replaced or moved. Visibility changes
 * go to the view model as soon as they happen, while the order is sent only when Save is pressed,
 * which then pops the back stack. Back pops without sending the order.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R

import androidx.navigation.NavController

/**
 * localItems is the editable copy of the category list; drag, toggle and select-all change it in
 * place until Save sends its order.
 */
internal class CategoryVisibilityScreenContent(
    private val title: String,
    private val navController: NavController,
    private val viewModel: CategoryVisibilityViewModel,
    private val localItems: SnapshotStateList<CategoryVisibilityUi>,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val onBack = remember(navController) {
                { navigateBack(navController) }
            }
            val onSave = remember(viewModel, navController) {
                { saveOrderAndClose(viewModel, localItems, navController) }
            }
            GlassTopBar(title, onBack, onSave)
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.drag_to_reorder),
                    modifier = Modifier.weight(1f),
                    color = TextMuted,
                    fontSize = 12.sp
                )
                // An empty list counts as not all shown, so the chip then offers to show
                // everything.
                val allShown = localItems.isNotEmpty() && localItems.all { !it.hidden }
                // The action is rebuilt whenever allShown changes, so it always captures the
                // current direction of the switch.
                val selectAll = remember(allShown, viewModel) {
                    { selectAllAction(allShown, viewModel, localItems) }
                }
                SelectAllChip(allShown, selectAll)
            }
            val moveItemAt = remember {
                { from: Int, to: Int -> moveItem(localItems, from, to) }
            }
            val onToggle = remember(viewModel) {
                { name: String, visible: Boolean -> toggleItemHidden(localItems, viewModel, name, visible) }
            }
            DragDropList(localItems, moveItemAt, onToggle)
        }
    }

    private companion object {
        fun navigateBack(navController: NavController) {
            navController.popBackStack()
        }

        // Hides every category when all are shown, otherwise shows them all
        fun selectAllAction(
            allShown: Boolean,
            viewModel: CategoryVisibilityViewModel,
            localItems: SnapshotStateList<CategoryVisibilityUi>
        ) {
            // hidden takes the value of allShown: when every item is shown they all become hidden,
            // and if any is hidden they all become shown. The view model is told first, then each
            // entry is replaced with a copy so the snapshot list notifies the UI.
            val hidden = allShown
            viewModel.setAllHidden(localItems.map { it.name }, hidden)
            for (i in localItems.indices) {
                localItems[i] = localItems[i].copy(hidden = hidden)
            }
        }

        fun moveItem(list: SnapshotStateList<CategoryVisibilityUi>, from: Int, to: Int) {
            // Indices out of range are ignored. The removed entry is put back at to in the
            // shortened list; for [A, B, C] with from 0 and to 2, removing A gives [B, C] and
            // inserting at 2 gives [B, C, A].
            if (from in list.indices && to in list.indices) {
                list.add(to, list.removeAt(from))
            }
        }

        fun saveOrderAndClose(
            viewModel: CategoryVisibilityViewModel,
            localItems: SnapshotStateList<CategoryVisibilityUi>,
            navController: NavController
        ) {
            // Only the order is sent here, because hidden flags already reached the view model
            // when each toggle or select-all happened.
            viewModel.setOrder(localItems.map { it.name })
            navController.popBackStack()
        }

        fun toggleItemHidden(
            localItems: SnapshotStateList<CategoryVisibilityUi>,
            viewModel: CategoryVisibilityViewModel,
            categoryName: String,
            visible: Boolean
        ) {
            val index = localItems.indexOfFirst { it.name == categoryName }
            // An unknown name changes nothing and does not reach the view model; otherwise visible
            // is inverted into the hidden flag for both the view model and the local copy.
            if (index >= 0) {
                viewModel.setHidden(categoryName, !visible)
                localItems[index] = localItems[index].copy(hidden = !visible)
            }
        }
    }
}
