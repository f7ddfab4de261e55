/*
 * Tests M3UParser.parseStreaming, which pushes each parsed PlaylistItem to a callback. One
 * playlist covers live, movie and series entries: attributes, KODIPROP DRM lines, a VLC user-agent
 * option, name clean-up, and a URL with no EXTINF line. A second case places a two-byte UTF-8
 * character across the 8192-byte charset probe.
 */
package com.jalranor.powtv_mobile.data.parser

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3UParserTest {

    private fun parse(text: String): List<PlaylistItem> {
        val items = mutableListOf<PlaylistItem>()
        // parseStreaming suspends, so runBlocking waits until the whole stream has been read
        // before the list is returned.
        runBlocking { M3UParser().parseStreaming(text.byteInputStream()) { items += it } }
        return items
    }

    @Test
    fun turnsExtinfEntriesIntoLiveMovieAndSeriesItems() {
        val items = parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="news.fr" tvg-chno="7" tvg-name="News, FR" tvg-logo="http://logo/news.png" group-title="FR | Info",News 24
            #KODIPROP:inputstream.adaptive.license_type=clearkey
            #KODIPROP:inputstream.adaptive.license_key=abc=def
            #EXTVLCOPT:http-user-agent=PowPlayer/1.0
            http://host/live/user/pass/1.ts
            #EXTINF:-1 tvg-logo="http://logo/film.jpg" group-title="FR - Movies - Action",FR - The Film [HD] (2019)
            http://host/movie/user/pass/2.mkv
            #EXTINF:-1 group-title="Series",The Show S01E02
            http://host/series/user/pass/3.mp4
            http://host/orphan.ts
            """.trimIndent(),
        )

        // The trailing URL has no EXTINF line before it and produces no item, so only three items
        // come out.
        assertEquals(3, items.size)
        val live = items[0]
        assertEquals("News 24", live.name)
        assertEquals(StreamType.LIVE, live.streamType)
        assertEquals("news.fr", live.id)
        assertEquals(7L, live.added) // its channel number
        assertEquals("http://logo/news.png", live.logoUrl)
        // "FR | Info" is split into the language FR and the group Info.
        assertEquals("Info", live.groupTitle)
        assertEquals("FR", live.language)
        assertEquals("clearkey", live.drmLicenseType)
        assertEquals("abc=def", live.drmLicenseKey)
        // The user agent is appended after "|" as an encoded header, with "/" written as %2F.
        assertEquals("http://host/live/user/pass/1.ts|User-Agent=PowPlayer%2F1.0", live.streamUrl)

        val movie = items[1]
        assertEquals(StreamType.MOVIE, movie.streamType)
        // The "FR - " prefix and the "[HD]" tag are dropped; the year stays.
        assertEquals("The Film (2019)", movie.name)
        assertEquals("Action", movie.groupTitle)
        assertEquals("http://host/movie/user/pass/2.mkv", movie.streamUrl)
        assertNull(movie.drmLicenseType)

        val series = items[2]
        assertEquals(StreamType.SERIES, series.streamType)
        assertEquals("The Show S01E02", series.name)
        // With no tvg-id, the series gets an id with the m3u_ prefix.
        assertEquals(true, series.id!!.startsWith("m3u_"))
    }

    // The charset is sniffed from the first 8192 bytes: a UTF-8 character cut at that end keeps the list UTF-8.
    @Test
    fun aCharacterCutByTheCharsetProbeStaysUtf8() {
        val head = "#EXTM3U\n#"
        val entry = "\n#EXTINF:-1 group-title=\"Info\",T"
        // head is 9 characters and entry is 32, so 8,150 x's fill the text to 8,191 bytes. The é's
        // first byte is then byte 8,192 and its second byte lies past the probe.
        val text = head + "x".repeat(8191 - head.length - entry.length) + entry + "élé Info\nhttp://host/live/1.ts"
        assertEquals(listOf("Télé Info"), parse(text).map { it.name })
    }
}
