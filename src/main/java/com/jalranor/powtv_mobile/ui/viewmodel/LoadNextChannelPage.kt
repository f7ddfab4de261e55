package com.jalranor.powtv_mobile.ui.viewmodel

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.launch

internal fun LiveTvViewModel.loadNextChannelPage(replaceSeed: Boolean, category: String) {
        pageJob = viewModelScope.launch {
            // Keeping the seed appends new pages after rows already shown; replacing starts from
            // empty.
            val seed = if (replaceSeed) emptyList() else _channels.value
            val accumulated = ArrayList<PlaylistItem>(seed.size + livePageSize)
            // Rows are deduplicated by localId, so repeats from the seed or overlapping pages keep
            // their first occurrence.
            val seen = HashSet<Int>(seed.size * 2 + 128)
            seed.forEach { if (seen.add(it.localId)) accumulated += it }

            // Publish the growing list page by page so rows stream in while the
            // category is still loading. Outside lazy paging, publishes are
            // throttled to one per 250 ms; a final publish always lands the
            // full list.
            var lastPublishMs = 0L
            var published = false
            fun publish() {
                // The copy keeps later appends from changing the published list or the cached
                // entry.
                val snapshot = ArrayList(accumulated)
                _channels.value = snapshot
                published = true
                lastPublishMs = SystemClock.elapsedRealtime()
                if (category !in getNoCacheCategories()) {
                    channelCache["$currentProfileId|$category"] = snapshot
                }
            }

            while (true) {
                val pg = getCategoryPage(category, _hiddenCategories.value, pageOffset, livePageSize)
                // If the category changed while the page loaded, drop the result and publish
                // nothing.
                if (_selectedCategory.value != category) return@launch
                pageOffset += pg.size
                // A short or empty page marks the end, e.g. 30 rows with a page size of 50.
                if (pg.size < livePageSize) pageEndReached = true
                if (pg.isNotEmpty()) {
                    for (ch in pg) if (seen.add(ch.localId)) accumulated += ch
                    val now = SystemClock.elapsedRealtime()
                    if (!published || pageEndReached || lazyPaging || now - lastPublishMs >= 250) publish()
                    // Persist the first page of the All category as a disk
                    // snapshot as soon as it lands.
                    if (category == strAll && pageOffset == pg.size) {
                        // True only when this page was fetched at offset zero.
                        saveDiskSnapshot(accumulated.take(80))
                    }
                }
                // Lazy paging fetches one page per call; otherwise loop until a short page.
                if (lazyPaging || pageEndReached) break
            }
            // Make sure the full list (incl. any trailing partial page) is published.
            if (accumulated.size != _channels.value.size) publish()
        }
    }
