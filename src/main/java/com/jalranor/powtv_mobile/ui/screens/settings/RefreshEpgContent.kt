/*
 * Renders a single row with an empty subtitle that starts a guide refresh through the view model
 * and then shows a short toast. RefreshEpgGroup builds the content object and invokes it
 * immediately in the caller's composition.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R

private class RefreshEpgContent(
    private val viewModel: EditPlaylistViewModel,
    private val context: Context,
    private val epgStartedMsg: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The toast appears right after refreshEpg returns, so it announces that the refresh
        // started, not that it finished. The message arrives already resolved from the caller
        // instead of being looked up here.
        ActionRow(
            icon = Icons.Default.Refresh,
            title = stringResource(R.string.refresh_epg),
            subtitle = "",
            onClick = {
                viewModel.refreshEpg()
                Toast.makeText(context, epgStartedMsg, Toast.LENGTH_SHORT).show()
            }
        )
    }
}

/** The "refresh the guide now" row; [epgStartedMsg] is the toast shown when it starts. */
@Composable
internal fun RefreshEpgGroup(viewModel: EditPlaylistViewModel, context: Context, epgStartedMsg: String) {
    RefreshEpgContent(viewModel, context, epgStartedMsg)()
}
