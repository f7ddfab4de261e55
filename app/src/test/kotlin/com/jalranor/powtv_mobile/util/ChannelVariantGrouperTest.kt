package com.jalranor.powtv_mobile.util

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelVariantGrouperTest {

    // Rows of one channel (a region prefix, a quality tag) are one entry; two brands before the same word stay two.
    @Test
    fun variantsOfAChannelAreGroupedAndDistinctBrandsAreNot() {
        val names = listOf("FR: Canal Info HD", "Canal Info FHD", "ABC - News", "CBS - News")
        val grouped = ChannelVariantGrouper.group(names.mapIndexed { i, n -> PlaylistItem(localId = i, name = n, streamUrl = "http://host/$i.ts", streamType = StreamType.LIVE) })
        assertEquals(listOf("Canal Info FHD", "ABC - News", "CBS - News"), grouped.representatives.map { it.name })
    }
}
