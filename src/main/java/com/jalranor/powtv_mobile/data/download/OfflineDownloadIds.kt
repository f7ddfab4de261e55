/*
 * Builds the string ids for offline movie and episode downloads and, in reverse, works out which
 * item a stored download belongs to. Matching checks the current local-id form, a legacy id built
 * from remote ids and, for movies only, a bare numeric id, then falls back to the download's
 * metadata.
 */
package com.jalranor.powtv_mobile.data.download

object OfflineDownloadIds {
    fun movie(localItemId: Int): String = "movie_local_$localItemId"

    fun episode(localItemId: Int, episodeStreamId: Int): String =
        "episode_local_${localItemId}_$episodeStreamId"

    /**
     * Returns null for a null or blank remote id, so callers simply skip the legacy candidate.
     */
    fun legacyMovie(remoteItemId: String?): String? {
        val remote = remoteItemId?.takeIf { it.isNotBlank() } ?: return null
        return "movie_$remote"
    }

    fun legacyEpisode(remoteSeriesId: String?, episodeStreamId: Int): String? {
        val series = remoteSeriesId?.takeIf { it.isNotBlank() } ?: return null
        return "series_${series}_$episodeStreamId"
    }

    fun matchesMovie(download: MyDownload, localItemId: Int, remoteItemId: String?): Boolean {
        val candidates = mutableSetOf<String>()
        candidates += movie(localItemId)
        candidates += localItemId.toString()
        legacyMovie(remoteItemId)?.let { candidates += it }

        if (download.originalId in candidates) return true

        val metaLocalId = download.metadata?.localItemId
        // Metadata matches a movie only when it has no episode stream id, so an episode of the
        // same local item is not taken for the movie.
        if (metaLocalId != null && metaLocalId == localItemId && download.metadata?.episodeStreamId == null) {
            return true
        }
        return false
    }

    fun matchesEpisode(
        download: MyDownload,
        localItemId: Int,
        remoteSeriesId: String?,
        episodeStreamId: Int
    ): Boolean {
        val candidates = mutableSetOf<String>()
        candidates += episode(localItemId, episodeStreamId)
        legacyEpisode(remoteSeriesId, episodeStreamId)?.let { candidates += it }

        if (download.originalId in candidates) return true

        val metaLocalId = download.metadata?.localItemId
        val metaEpisodeStreamId = download.metadata?.episodeStreamId
        // Both ids must match, and a null metadata episode id never equals the non-null
        // episodeStreamId.
        if (metaLocalId != null && metaLocalId == localItemId && metaEpisodeStreamId == episodeStreamId) {
            return true
        }
        return false
    }

    fun extractLocalItemId(download: MyDownload): Int? {
        download.metadata?.localItemId?.let { return it }

        val id = download.originalId
        // A purely numeric id is the local item id itself, so "42" gives 42.
        id.toIntOrNull()?.let { return it }

        // movie_local_123 or episode_local_123_456
        Regex("""movie_local_(\d+)""").matchEntire(id)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { return it }
        // For episode_local_7_15, group 1 gives 7, the local item id.
        Regex("""episode_local_(\d+)_(\d+)""").matchEntire(id)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { return it }

        return null
    }

    fun extractEpisodeStreamId(download: MyDownload): Int? {
        download.metadata?.episodeStreamId?.let { return it }

        val id = download.originalId
        Regex("""episode_local_(\d+)_(\d+)""").matchEntire(id)?.groupValues?.getOrNull(2)?.toIntOrNull()?.let { return it }
        // Because .+ is greedy, the last number after an underscore is taken, so series_a_b_15
        // gives 15.
        Regex("""series_.+_(\d+)""").matchEntire(id)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { return it }

        return null
    }
}
