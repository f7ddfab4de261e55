/*
 * Maps each emitted download list to the one download matching the model's current item and
 * localId, reading both afresh for each list so that later selection changes take effect.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds

/**
 * Flow adapter that maps `Flow<List<MyDownload>>` → `Flow<MyDownload?>` while
 * reading the latest item/localId from the enclosing ViewModel.
 */

internal class ActiveDownloadFlow(

        private val source: kotlinx.coroutines.flow.Flow<List<MyDownload>>,

        private val model: DetailsViewModel,

    ) : kotlinx.coroutines.flow.Flow<MyDownload?> {

        override suspend fun collect(
            collector: kotlinx.coroutines.flow.FlowCollector<MyDownload?>,
        ) {

            source.collect { all ->

                val current = model._item.value ?: return@collect collector.emit(null)

                // With no item or no localId, null is emitted rather than the list being skipped,
                // so collectors see the download cleared.
                val local = model.localId ?: return@collect collector.emit(null)

                collector.emit(
                    all.firstOrNull {
                        // The first match wins; an empty list or no match emits null.
                        OfflineDownloadIds.matchesMovie(it, local, current.id)
                    }
                )

            }

        }

    }
