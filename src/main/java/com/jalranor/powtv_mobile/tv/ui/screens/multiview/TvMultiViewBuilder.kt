/*
 * Shows a full-screen TV overlay for building a multi-view basket of channels, with categories on
 * the left, the chosen category's channels in the middle and, outside single mode, the basket on
 * the right. One snapshot state list of selected channels is shared by the channel list, the
 * basket column, the key handler and the launch button. Changing the category reruns a fetch
 * effect that replaces the channel list. The launch button fires only once the basket holds
 * between two and maxSelection channels. ColumnTitle frames each column with a heading, and Dot
 * draws a round selection marker.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All picker state is held here; callers supply data through fetchChannels and epgNow and get
 * results back through onLaunch and onDismiss.
 */
@Composable
fun TvMultiViewBuilder(
    categories: List<String>,
    labelFor: (String) -> String,
    initialItem: PlaylistItem?,
    initialCategory: String,
    fetchChannels: suspend (String) -> List<PlaylistItem>,
    maxSelection: Int = 4,
    single: Boolean = false,
    // Pre-loaded basket
    basket: List<PlaylistItem> = emptyList(),
    // Title of the programme airing now on a channel, when the guide knows it
    epgNow: (PlaylistItem) -> String? = { null },
    onLaunch: (List<PlaylistItem>) -> Unit,
    onDismiss: () -> Unit
) {
    // In single mode the basket stays empty; picking a channel launches it directly
    val selected = remember {
        // The seed is computed once inside remember without keys, so later changes to basket,
        // initialItem or single do not reseed the list.
        mutableStateListOf<PlaylistItem>().also { list ->
            if (!single) {
                if (basket.isNotEmpty()) {
                    // A pre-loaded basket wins over initialItem and is cut to maxSelection, e.g.
                    // five channels with the default of 4 keep the first four.
                    list.addAll(basket.take(maxSelection))
                } else if (initialItem != null) {
                    list.add(initialItem)
                }
            }
        }
    }
    // The MutableState object is kept as well as the delegate so the same state can be handed to
    // CategoryItem.
    val currentCategory = remember { mutableStateOf(initialCategory) }
    var category by currentCategory
    // As with the category, the state object itself is handed to ChannelListContent while this
    // scope reads it through the delegate.
    val channelsState = remember { mutableStateOf<List<PlaylistItem>>(emptyList()) }
    var channels by channelsState
    var loading by remember { mutableStateOf(false) }

    // Keyed on category, so switching category cancels the effect still running for the old one
    // and starts a fresh fetch.
    LaunchedEffect(category) {
        loading = true
        val fetched = fetchChannels(category)
        // distinctBy keeps the first item for each localId, e.g. ids [7, 3, 7] become [7, 3]; the
        // pass runs on Dispatchers.Default, off the main thread.
        channels = withContext(Dispatchers.Default) { fetched.distinctBy { it.localId } }
        loading = false
    }

    val catFocus = remember { FocusRequester() }
    // Keyed on Unit, so this runs once; runCatching absorbs the exception requestFocus throws when
    // the requester is not yet attached to a focusable node.
    LaunchedEffect(Unit) { runCatching { catFocus.requestFocus() } }

    // Recomputed on every recomposition from selected.size: with maxSelection 4, sizes 2, 3 and 4
    // enable launching, 0 or 1 do not, and single mode never does.
    val canLaunch = !single && selected.size in 2..maxSelection

    // Back dismisses; Menu launches the basket once it is valid
    val keyHandler = LaunchKeyHandler(onDismiss, canLaunch, onLaunch, selected)

    // onPreviewKeyEvent on the root sees keys before the focused buttons do, which lets Back and
    // Menu work wherever focus sits.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.93f))
            .onPreviewKeyEvent(keyHandler)
    ) {
        Column(Modifier.fillMaxSize().padding(28.dp)) {
            // Title bar
            Row(
                Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.multiview),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
                if (!single) {
                    // The button stays focusable and clickable when launching is not allowed, so
                    // onClick checks canLaunch itself; toList passes onLaunch a new list instead
                    // of the live state list.
                    Button(
                        onClick = { if (canLaunch) onLaunch(selected.toList()) },
                        shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                        colors = ButtonDefaults.colors(
                            containerColor = if (canLaunch) Color(0xFFE50914) else Color(0x22FFFFFF),
                            contentColor = if (canLaunch) Color.White else Color.White.copy(alpha = 0.4f),
                            focusedContainerColor = if (canLaunch) Color(0xFFE50914) else Color(0x33FFFFFF),
                            focusedContentColor = Color.White
                        )
                    ) {
                        // The label shows the basket size once launching is allowed and a prompt
                        // for more channels before that.
                        Text(
                            if (canLaunch) stringResource(R.string.multiview_launch, selected.size)
                            else stringResource(R.string.multiview_need_two),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                        )
                    }
                }
            }

            // 3-column layout: Categories | Channels | Basket (basket hidden in single mode)
            Row(Modifier.fillMaxWidth().weight(1f)) {
                // 1. Categories
                ColumnTitle(stringResource(R.string.categories), Modifier.width(260.dp)) {
                    LazyColumn(
                        state = rememberLazyListState(),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The lambda given to IndexedItemKey yields the category string itself,
                        // and lazy list keys must be unique, so each name may appear only once in
                        // categories.
                        items(
                            count = categories.size,
                            key = IndexedItemKey({ _, c -> c!! }, categories),
                            contentType = IndexedItemContentType(categories),
                        ) { i -> CategoryItem(this, i, categories, catFocus, categories, currentCategory, labelFor) }
                    }
                }
                Spacer(Modifier.width(16.dp))
                // 2. Channels
                ColumnTitle(labelFor(category), Modifier.weight(1f)) {
                    // Keys rely on the localId dedup done after fetching. A pick past maxSelection
                    // drops the oldest one.
                    ChannelListContent(single, onLaunch, maxSelection, channelsState, selected)
                }

                // The basket column and its spacer exist only outside single mode, matching the
                // list that stays empty there.
                if (!single) {
                    Spacer(Modifier.width(16.dp))

                    // 3. Basket
                    ColumnTitle(
                        stringResource(R.string.multiview_basket, selected.size, maxSelection),
                        Modifier.width(300.dp)
                    ) {
                        LazyColumn(
                            state = rememberLazyListState(),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Rows are keyed by localId; activating a row removes that channel
                            // from selected, which also lowers the count in the column title and
                            // can turn canLaunch off.
                            itemsIndexed(selected, key = { _, ch -> ch.localId }) { _, ch ->
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(Color(0x22FFFFFF))
                                        .clickable { selected.remove(ch) }
                                        .padding(horizontal = 10.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            ch.name,
                                            color = Color.White,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                        // The now-playing line appears only when epgNow returns a
                                        // title; the default epgNow returns null for every
                                        // channel.
                                        epgNow(ch)?.let {
                                            Text(
                                                "◉ $it",
                                                color = Color(0xFF7DCB8A),
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                style = MaterialTheme.typography.labelSmall
                                            )
                                        }
                                    }
                                    // The minus sign marks that activating the row removes the
                                    // channel.
                                    Text("-", color = Color.White.copy(alpha = 0.6f))
                                }
                            }
                        }
                    }
                }
            }

            // The hint sits below the weighted row, so it keeps its height while the columns take
            // the rest.
            Text(
                stringResource(R.string.multiview_builder_hint),
                color = Color.White.copy(alpha = 0.45f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
}

/**
 * The caller's modifier sets the width or weight, and fillMaxHeight is appended so the lazy list
 * inside gets the full column height below the one-line heading.
 */
@Composable
private fun ColumnTitle(
    title: String,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier.fillMaxHeight()) {
        Text(
            title,
            color = Color.White.copy(alpha = 0.85f),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 10.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        content()
    }
}

/**
 * A 24 dp circle: when selected it is filled red with a white check and a solid white ring,
 * otherwise it is a hollow ring at 40 percent white.
 */
@Composable
internal fun Dot(selected: Boolean) {
    // border comes before background in the chain, so the ring is drawn over the red fill instead
    // of under it.
    Box(
        Modifier
            .size(24.dp)
            .border(
                2.dp,
                if (selected) Color.White else Color.White.copy(alpha = 0.4f),
                CircleShape
            )
            .background(
                if (selected) Color(0xFFE50914) else Color.Transparent,
                CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        if (selected) {
            Text("\u2713", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
