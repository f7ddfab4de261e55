package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.XtreamSeriesInfoResponse

/** A bounded LRU cache: evicts the eldest entry once the size exceeds 30. */
internal class SeriesInfoCache : LinkedHashMap<String, XtreamSeriesInfoResponse>(64, 0.75f, true) {
    /**
     * With access order on, reads refresh an entry, so the least recently used one is dropped when
     * a 31st arrives.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, XtreamSeriesInfoResponse>?): Boolean =
        size > 30
}
