/*
 * Reads an M3U playlist from a byte stream and turns each entry into a PlaylistItem, which it
 * hands to a suspend callback as soon as the entry's URL line is read. parseStreaming first picks
 * the charset (UTF-8, or windows-1252 if the first bytes are not valid UTF-8). It then walks the
 * lines, holding the EXTINF title and attributes, the EXTGRP group and any header or DRM
 * properties until the next URL line. At that point buildItem parses the attributes and classify
 * chooses the stream type and a cleaned group. A type-specific cleaner tidies the title, and
 * stableId supplies an id when tvg-id is absent. All pending state is cleared after every URL
 * line, so each directive applies only to the URL that follows it.
 */
package com.jalranor.powtv_mobile.data.parser

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import javax.inject.Inject

/**
 * Has no mutable fields; all parsing state lives in locals of parseStreaming, so one instance can
 * serve several calls.
 */
class M3UParser @Inject constructor() {

    companion object {
        /**
         * Matches "live" only as a whole path segment, such as "/live/" or a trailing "/live", so
         * "/lively/" does not count; the movie and series patterns below work the same way.
         */
        private val URL_LIVE_PATH = Regex("(?:^|/)live(?:/|$)", RegexOption.IGNORE_CASE)

        private val URL_MOVIE_PATH = Regex("(?:^|/)movie(?:/|$)", RegexOption.IGNORE_CASE)

        private val URL_SERIES_PATH = Regex("(?:^|/)series(?:/|$)", RegexOption.IGNORE_CASE)

        /**
         * Used by scoreClassify, where a match adds 4 to the series score, and by normalizeGroup
         * to spot parts of a group that name a type.
         */
        private val SERIES_GROUP = Regex(
            "\\b(series|séries|tv\\s*shows?|shows?|saisons?|season|episodes?|episode)\\b",
            RegexOption.IGNORE_CASE,
        )
        private val MOVIE_GROUP = Regex(
            "\\b(vod|movie|movies|film|films|cinema|cinéma)\\b",
            RegexOption.IGNORE_CASE,
        )

        /**
         * Matches "S01E02", "S1 E2", "1x02", "Season 3", "Episode 4" and "Ep. 5"; a match adds 5
         * to the series score, more than any single hint for another type.
         */
        private val EPISODE_IN_TITLE = Regex(
            "\\bS\\d{1,2}\\s*E\\d{1,2}\\b|\\bS\\d{1,2}E\\d{1,2}\\b|\\b\\d{1,2}x\\d{1,2}\\b|\\bSeason\\s*\\d+\\b|\\bEpisode\\s*\\d+\\b|\\bEp\\.?\\s*\\d+\\b",
            RegexOption.IGNORE_CASE,
        )

        /**
         * Anchored at the end, so one pass removes only the last tag: "Film HD VF" becomes "Film
         * HD".
         */
        private val QUALITY_SUFFIX = Regex(
            "\\s*[-–|]?\\s*(4K|UHD|FHD|HD|SD|720p|1080p|2160p|VOSTFR|VF|VO|FRENCH|MULTI|HEVC|H265|H264|AAC|AC3|DTS)\\s*$",
            RegexOption.IGNORE_CASE,
        )
        private val BRACKET_TAG = Regex("\\[[^\\]]*]")

        /**
         * The lookahead keeps a parenthesis that starts with a four-digit number, so "(2010)"
         * survives while "(VOSTFR)" is removed; content longer than 20 characters is also kept.
         */
        private val PAREN_TAG = Regex("\\((?!\\d{4}\\b)[^)]{1,20}\\)")

        /**
         * Strips a leading number of up to four digits and its separator, so "101 - Arte" becomes
         * "Arte"; only cleanVodTitle uses it.
         */
        private val CHANNEL_NUMBER = Regex("^\\d{1,4}\\s*[-.|:]\\s*")

        /**
         * Two consecutive regional indicator symbols, which together form a flag emoji.
         */
        private val EMOJI_FLAG = Regex("[\\x{1F1E6}-\\x{1F1FF}]{2}")

        private val SPECIAL_CHARS = Regex("[★☆♦♠♣♥•·]+")

        /**
         * Needs a separator after the code, so a title that is just "FR" is left alone.
         */
        private val LANG_PREFIX = Regex("^(FR|EN|ES|DE|IT|PT|TR|AR|RU|NL|PL|BE)\\s*[-:|]\\s*", RegexOption.IGNORE_CASE)

        private val MULTI_SPACE = Regex("\\s+")

        private val HASH_GARBAGE = Regex("[#]{2,}")

        /**
         * Uses Unicode letter and digit classes, so accented edges survive: "Écran»" keeps its "É"
         * here, while ASCII_EDGE would reduce it to "cran".
         */
        private val NON_ALNUM_EDGE = Regex("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}+)]+$")

        /** The edges that ids were made with, so stored rows keep their id. */
        private val ASCII_EDGE = Regex("^[^A-Za-z0-9]+|[^A-Za-z0-9]+$")

        /**
         * A four-digit year from 1900 to 2099 anywhere in the title adds one point to the movie
         * score.
         */
        private val YEAR_IN_TITLE = Regex("\\b(19|20)\\d{2}\\b")

        /**
         * Value group 2 is double-quoted, group 3 single-quoted and group 4 bare, running up to
         * whitespace or a comma.
         */
        private val ATTRIBUTE_PATTERN = Regex(
            """([a-zA-Z0-9_-]+)\s*=\s*(?:"([^"]*)"|'([^']*)'|([^\s,]+))""",
        )

        /**
         * Applied only to tvg-type, stream-type or type attribute values in mapTvgType.
         */
        private val TV_TYPE_SERIES = Regex(
            "\\b(series|tv\\s*shows?|shows?|saisons?|season|episodes?|episode)\\b",
            RegexOption.IGNORE_CASE,
        )
        private val TV_TYPE_MOVIE = Regex(
            "\\b(movie|movies|vod|film|films|cinema|cinéma)\\b",
            RegexOption.IGNORE_CASE,
        )
        private val TV_TYPE_LIVE = Regex(
            "\\b(live|live\\s*tv|livetv|iptv|tv|channels?|broadcast)\\b",
            RegexOption.IGNORE_CASE,
        )

        /**
         * Tried in order: a leading "FR - ", "[FR]" or "(FR)", then a trailing "- FR" or "| FR".
         * The first hit wins and is uppercased, so "fr| Sport" yields "FR".
         */
        private val LANG_IN_GROUP = listOf(
            Regex("^([A-Z]{2})\\s*[-|:]\\s*", RegexOption.IGNORE_CASE),
            Regex("^\\[([A-Z]{2})]", RegexOption.IGNORE_CASE),
            Regex("^\\(([A-Z]{2})\\)", RegexOption.IGNORE_CASE),
            Regex("\\s*[-|]\\s*([A-Z]{2})$", RegexOption.IGNORE_CASE),
        )

        /**
         * In classify, a live extension settles the type as LIVE without scoring; movie extensions
         * only add points inside scoreClassify.
         */
        private val LIVE_EXTENSIONS = setOf("ts", "m3u8", "m3u")

        private val MOVIE_EXTENSIONS = setOf("mp4", "mkv", "avi", "mov", "wmv", "flv", "webm")
    }

    /**
     * Items are passed to onItem in playlist order, and the loop waits on each call. The reader is
     * not closed here, so closing inputStream stays with the caller.
     */
    suspend fun parseStreaming(
        inputStream: InputStream,
        onItem: suspend (PlaylistItem) -> Unit,
    ) {
        // mark and reset below need a stream that supports them, which BufferedInputStream does.
        val buffered = if (inputStream is BufferedInputStream) {
            inputStream
        } else {
            BufferedInputStream(inputStream, 8192)
        }
        // Sniff the head of the stream: invalid UTF-8 falls back to windows-1252
        buffered.mark(8192)
        val probe = ByteArray(8192)
        // read may return fewer than 8192 bytes even when more follow; only the bytes that arrived
        // are checked.
        val probeLen = buffered.read(probe)
        // Rewinds so the reader decodes the probed bytes as well; the mark limit equals the probe
        // size, so the reset stays valid.
        buffered.reset()
        // A multibyte character cut off at the end of the probe is not treated as invalid. An
        // empty stream, where read returns -1, stays UTF-8.
        val charset = if (probeLen > 0 && !isValidUtf8Prefix(probe, probeLen)) {
            Charset.forName("windows-1252")
        } else {
            Charsets.UTF_8
        }

        val reader = BufferedReader(InputStreamReader(buffered, charset), 65536)
        // A second EXTINF before a URL line overwrites the first one's title and attributes.
        var pendingAttrs: String? = null
        var pendingTitle: String? = null
        var pendingExtGroup: String? = null
        // Counts emitted items only, so the first item gets 1.
        var orderIndex = 0L
        // Header and DRM values collected from KODIPROP and EXTVLCOPT lines; they apply to the
        // next URL line only.
        var currentUserAgent: String? = null
        var currentReferer: String? = null
        var currentDrmType: String? = null
        var currentDrmKey: String? = null

        // Sequence.forEach is inline, so the suspend onItem can be called from inside the lambda.
        reader.lineSequence().forEach { rawLine ->
            val line = rawLine.trim()
            if (line.isEmpty() || line.startsWith("#EXTM3U")) return@forEach

            when {
                line.startsWith("#EXTINF:") -> {
                    val info = line.removePrefix("#EXTINF:")
                    // Commas inside quoted values do not split the line: `-1 group-title="News,
                    // FR",CNN` gives the attributes `-1 group-title="News, FR"` and the title
                    // "CNN".
                    val sep = findTitleSeparatorComma(info)
                    if (sep >= 0) {
                        pendingAttrs = info.substring(0, sep)
                        pendingTitle = info.substring(sep + 1).trim()
                    } else {
                        // With no separating comma, the whole text becomes the title and no
                        // attributes are parsed.
                        pendingAttrs = ""
                        pendingTitle = info.trim()
                    }
                }

                line.startsWith("#EXTGRP:") -> {
                    // In buildItem an EXTGRP group takes precedence over group-title.
                    pendingExtGroup = line.removePrefix("#EXTGRP:").trim()
                }

                line.startsWith("#KODIPROP:") -> {
                    val propString = line.removePrefix("#KODIPROP:").trim()
                    // Splits on the first '=' only, so a license key URL containing '=' keeps its
                    // query intact.
                    val pair = propString.split("=", limit = 2)
                    if (pair.size == 2) {
                        val key = pair[0].trim()
                        val valRaw = pair[1].trim()
                        // Keys are compared case-insensitively; any other key is ignored.
                        when {
                            key.equals("http-user-agent", ignoreCase = true) -> {
                                currentUserAgent = valRaw
                            }
                            key.equals("http-referer", ignoreCase = true) -> {
                                currentReferer = valRaw
                            }
                            key.equals("inputstream.adaptive.license_type", ignoreCase = true) -> {
                                currentDrmType = valRaw
                            }
                            key.equals("inputstream.adaptive.license_key", ignoreCase = true) -> {
                                currentDrmKey = valRaw
                            }
                        }
                    }
                }

                line.startsWith("#EXTVLCOPT:") -> {
                    val opt = line.removePrefix("#EXTVLCOPT:").trim()
                    // Unlike KODIPROP, these prefixes are compared case-sensitively; both
                    // spellings "referrer" and "referer" are accepted.
                    if (opt.startsWith("http-user-agent=")) {
                        currentUserAgent = opt.substringAfter("=").trim()
                    } else if (opt.startsWith("http-referrer=") || opt.startsWith("http-referer=")) {
                        currentReferer = opt.substringAfter("=").trim()
                    }
                }

                // Any non-blank line that is not a directive is treated as the stream URL; other
                // '#' lines match no branch and are skipped.
                !line.startsWith("#") && line.isNotBlank() -> {
                    var finalUrl = line
                    // Request headers are appended after a '|' separator in the stream URL
                    if (currentUserAgent != null || currentReferer != null) {
                        val queryParams = mutableListOf<String>()
                        currentUserAgent?.let { queryParams.add("User-Agent=" + URLEncoder.encode(it, "UTF-8")) }
                        currentReferer?.let { queryParams.add("Referer=" + URLEncoder.encode(it, "UTF-8")) }
                        val queryStr = queryParams.joinToString("&")
                        // A URL that already carries a '|' section gets the new pairs after '&'
                        // instead of a second '|'.
                        finalUrl += if (finalUrl.contains("|")) "&" else "|"
                        finalUrl += queryStr
                    }

                    val title = pendingTitle
                    // A URL with no preceding EXTINF produces no item but still clears all pending
                    // state below.
                    if (title != null) {
                        orderIndex++
                        val item = buildItem(
                            url = finalUrl,
                            rawTitle = title,
                            attrsStr = pendingAttrs ?: "",
                            extGroup = pendingExtGroup,
                            orderIndex = orderIndex,
                            drmType = currentDrmType,
                            drmKey = currentDrmKey,
                        )
                        onItem(item)
                    }
                    pendingTitle = null
                    pendingAttrs = null
                    pendingExtGroup = null
                    currentUserAgent = null
                    currentReferer = null
                    currentDrmType = null
                    currentDrmKey = null
                }
            }
        }
    }

    private fun buildItem(
        url: String,
        rawTitle: String,
        attrsStr: String,
        extGroup: String?,
        orderIndex: Long,
        drmType: String? = null,
        drmKey: String? = null,
    ): PlaylistItem {
        val attrs = parseAttributes(attrsStr)
        // Blank attribute values count as absent.
        val tvgId = attrs["tvg-id"]?.ifBlank { null }
        val tvgName = attrs["tvg-name"]?.ifBlank { null }
        val tvgLogo = attrs["tvg-logo"]?.ifBlank { null }
        // Precedence is tvg-type, then stream-type, then type.
        val tvgTypeAttr = (attrs["tvg-type"] ?: attrs["stream-type"] ?: attrs["type"])?.trim()
        // A non-numeric tvg-chno is dropped, and the playlist position is used instead.
        val tvgChnoAttr = attrs["tvg-chno"]?.toLongOrNull()
        // Precedence is EXTGRP, then group-title, group and category.
        val rawGroup = extGroup ?: attrs["group-title"] ?: attrs["group"] ?: attrs["category"]

        val (resolvedType, cleanGroup) = classify(
            url = url,
            title = rawTitle,
            rawGroup = rawGroup,
            tvgType = tvgTypeAttr,
        )

        // SERIES and MOVIE items both use the VOD cleaner.
        val cleanedTitle = when (resolvedType) {
            StreamType.LIVE -> cleanLiveTitle(rawTitle)
            else -> cleanVodTitle(rawTitle)
        }

        // The raw group is tried first because normalizeGroup may already have stripped the
        // language tag.
        val language = rawGroup?.let { extractLanguage(it) }
            ?: cleanGroup?.let { extractLanguage(it) }

        // The id is made from the title as cleaned before flags and non-ASCII edges were handled,
        // so stored rows keep their id.
        val idTitle = tvgName ?: when (resolvedType) {
            StreamType.LIVE -> cleanLiveTitle(rawTitle, forId = true)
            else -> cleanVodTitle(rawTitle, forId = true)
        }
        // tvg-id wins; otherwise the id is hashed from tvg-name or the id-cleaned title, the group
        // and the URL.
        val resolvedTvgId = tvgId ?: stableId(idTitle, cleanGroup ?: rawGroup, url)

        // orderIndex counts every emitted item, not only live ones, so a live entry third in the
        // playlist with no tvg-chno gets 3.
        val resolvedChno: Long? = if (resolvedType == StreamType.LIVE) {
            tvgChnoAttr ?: orderIndex
        } else {
            null
        }

        return PlaylistItem(
            name = cleanedTitle,
            streamUrl = url,
            logoUrl = tvgLogo,
            groupTitle = cleanGroup ?: rawGroup,
            streamType = resolvedType,
            id = resolvedTvgId,
            // As for Xtream live rows (their num), the channel order is kept in added.
            added = resolvedChno,
            language = language,
            drmLicenseType = drmType?.ifBlank { null },
            drmLicenseKey = drmKey?.ifBlank { null },
        )
    }

    private fun classify(
        url: String,
        title: String,
        rawGroup: String?,
        tvgType: String?,
    ): Pair<StreamType, String?> {
        val explicitType = tvgType?.let { mapTvgType(it) }
        val urlType = inferFromUrl(url)
        val ext = url.substringBefore('?').substringAfterLast('.', "").lowercase()

        val resolvedType = explicitType
            ?: urlType
            ?: when {
                ext in LIVE_EXTENSIONS -> StreamType.LIVE
                else -> scoreClassify(url, rawGroup, title)
            }

        // Only the explicit or URL-derived type is passed, not the scored one.
        val cleanedGroup = normalizeGroup(rawGroup, explicitType ?: urlType)
        return resolvedType to cleanedGroup
    }

    private fun mapTvgType(value: String): StreamType? {
        val v = value.lowercase()
        return when {
            // The series and movie patterns run first, so "tv shows" maps to SERIES. Other values
            // containing "live", "tv" or "channel" then map to LIVE.
            TV_TYPE_SERIES.containsMatchIn(v) -> StreamType.SERIES
            TV_TYPE_MOVIE.containsMatchIn(v) -> StreamType.MOVIE

            v.contains("live") || v.contains("tv") || v.contains("channel") -> StreamType.LIVE
            TV_TYPE_LIVE.containsMatchIn(v) -> StreamType.LIVE
            else -> null
        }
    }

    private fun inferFromUrl(url: String): StreamType? {
        val u = url.lowercase()
        return when {
            u.contains("live.php") -> StreamType.LIVE
            u.contains("vod.php") -> StreamType.MOVIE
            u.contains("series.php") -> StreamType.SERIES
            URL_LIVE_PATH.containsMatchIn(u) -> StreamType.LIVE
            URL_MOVIE_PATH.containsMatchIn(u) -> StreamType.MOVIE
            URL_SERIES_PATH.containsMatchIn(u) -> StreamType.SERIES
            else -> null
        }
    }

    // Weighs extension, group and title hints; falls back to LIVE
    private fun scoreClassify(url: String, rawGroup: String?, title: String): StreamType {
        val urlLower = url.lowercase()
        val groupLower = rawGroup?.lowercase().orEmpty()
        val titleLower = title.lowercase()
        val ext = urlLower.substringBefore('?').substringAfterLast('.', "")

        var liveScore = 0
        var movieScore = 0
        var seriesScore = 0

        // Trace: group "Series", title "Show S01E02" and extension "mkv" score series 4+5=9
        // against movie 2, which gives SERIES.
        if (ext in LIVE_EXTENSIONS) liveScore += 2
        else if (ext in MOVIE_EXTENSIONS) movieScore += 2

        if (SERIES_GROUP.containsMatchIn(groupLower)) seriesScore += 4
        if (MOVIE_GROUP.containsMatchIn(groupLower)) movieScore += 4
        if ("live" in groupLower || "chaine" in groupLower || "chaîne" in groupLower) liveScore += 3

        if (EPISODE_IN_TITLE.containsMatchIn(titleLower)) seriesScore += 5

        if (YEAR_IN_TITLE.containsMatchIn(titleLower)) movieScore += 1

        // Series wins ties against both other types, and movie wins ties against live. When every
        // score is zero, all remaining branches return LIVE.
        return when {
            seriesScore >= movieScore && seriesScore >= liveScore && seriesScore > 0 -> StreamType.SERIES
            movieScore >= liveScore && movieScore > 0 -> StreamType.MOVIE
            liveScore > 0 -> StreamType.LIVE
            ext == "ts" -> StreamType.LIVE
            ":8080" in urlLower || ":8088" in urlLower -> StreamType.LIVE
            else -> StreamType.LIVE
        }
    }

    // Drops language tags and type words from the group path, unless nothing would remain
    private fun normalizeGroup(rawGroup: String?, knownType: StreamType?): String? {
        val trimmed = rawGroup?.trim() ?: return null
        if (trimmed.isBlank()) return null

        // With knownType MOVIE, "FR | Films | Action" splits into "FR", "Films" and "Action", and
        // only "Action" is kept.
        val parts = trimmed.split('|', '-', '/', '>', ':')
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // Any two-letter alphabetic part counts as a language tag.
        fun isLang(s: String) = s.length == 2 && s.all { it.isLetter() }

        fun typeOf(s: String): StreamType? {
            val l = s.lowercase()
            return when {
                SERIES_GROUP.containsMatchIn(l) -> StreamType.SERIES
                MOVIE_GROUP.containsMatchIn(l) -> StreamType.MOVIE
                "live" in l -> StreamType.LIVE
                else -> null
            }
        }

        // Because typeOf(p) must be null, a part naming any type is dropped, whatever knownType
        // is.
        val kept = parts.filter { p ->
            !isLang(p) &&
                (knownType == null || typeOf(p) != knownType) &&
                typeOf(p) == null
        }

        // If every part was dropped, all parts are rejoined, so "FR - Films" becomes "FR | Films".
        val candidate = kept.ifEmpty { parts }
        return candidate.joinToString(" | ").trim()
    }

    /**
     * Trace: "FR - Inception (2010) [Multi] HD" loses the bracket tag, keeps the year, and loses
     * the trailing "HD" and the "FR - " prefix, leaving "Inception (2010)".
     */
    private fun cleanVodTitle(input: String, forId: Boolean = false): String {
        var s = input
        // With forId set, the flag is kept, so ids match those already stored.
        if (!forId) s = EMOJI_FLAG.replace(s, " ")
        s = SPECIAL_CHARS.replace(s, " ")
        s = BRACKET_TAG.replace(s, " ")
        s = PAREN_TAG.replace(s, " ")
        s = QUALITY_SUFFIX.replace(s, "")
        // A flag removed above leaves a space before the language prefix.
        s = LANG_PREFIX.replace(if (forId) s else s.trimStart(), "")
        s = CHANNEL_NUMBER.replace(s, "")
        return MULTI_SPACE.replace(s, " ").trim()
    }

    /**
     * Lighter than the VOD cleaner: quality tags and bracketed text stay, so "Canal+ HD" is
     * unchanged.
     */
    private fun cleanLiveTitle(input: String, forId: Boolean = false): String {
        var s = input
        if (!forId) s = EMOJI_FLAG.replace(s, " ")
        s = HASH_GARBAGE.replace(s, " ")
        // Only letters and digits survive at the ends, plus '+' and ')' at the end, so "»ARTE«"
        // becomes "ARTE".
        s = (if (forId) ASCII_EDGE else NON_ALNUM_EDGE).replace(s, "")
        return MULTI_SPACE.replace(s, " ").trim()
    }

    private fun isValidUtf8Prefix(bytes: ByteArray, len: Int): Boolean {
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        // A CharBuffer of len chars is enough, because UTF-8 never decodes to more chars than
        // bytes. Passing false for endOfInput lets a truncated final sequence report underflow
        // instead of an error.
        return !decoder.decode(ByteBuffer.wrap(bytes, 0, len), CharBuffer.allocate(len), false).isError
    }

    // First comma outside quoted attribute values
    private fun findTitleSeparatorComma(s: String): Int {
        var inQuotes = false
        var quote = ' '
        s.forEachIndexed { index, c ->
            if (!inQuotes && (c == '"' || c == '\'')) {
                inQuotes = true
                quote = c
            } else if (inQuotes && c == quote) {
                inQuotes = false
            } else if (!inQuotes && c == ',') {
                return index
            }
        }
        return -1
    }

    private fun parseAttributes(attributes: String): Map<String, String> {
        if (attributes.isBlank()) return emptyMap()

        // Keys are lowercased, and a repeated key keeps its last value.
        return buildMap(8) {
            ATTRIBUTE_PATTERN.findAll(attributes).forEach { match ->
                var value = match.groupValues[2]
                // An empty quoted value falls through to the other groups, which are empty too, so
                // the key maps to "".
                if (value.isBlank()) value = match.groupValues[3]
                if (value.isBlank()) value = match.groupValues[4]
                put(match.groupValues[1].lowercase(), value)
            }
        }
    }

    private fun extractLanguage(category: String): String? {
        for (regex in LANG_IN_GROUP) {
            val code = regex.find(category)?.groupValues?.getOrNull(1)
            if (!code.isNullOrBlank()) return code.uppercase()
        }
        return null
    }

    // djb2 hash of name, group and URL tail
    private fun stableId(name: String, group: String?, url: String): String {
        // Only the first 32 characters of the URL's last path segment are used, so a seed looks
        // like "arte:news:123.ts".
        val seed = "${name.lowercase()}:${group?.lowercase().orEmpty()}:${url.substringAfterLast('/').take(32)}"
        // Computes h*33 + c for each char, starting from 5381; Long arithmetic wraps silently on
        // overflow.
        val hash = seed.fold(5381L) { h, c -> (h shl 5) + h + c.code }
        // Unsigned base 36 keeps a wrapped negative hash free of a minus sign.
        return "m3u_" + java.lang.Long.toUnsignedString(hash, 36)
    }
}
