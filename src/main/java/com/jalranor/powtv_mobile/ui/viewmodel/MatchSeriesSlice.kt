package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbTv
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withPermit

internal suspend fun matchSeriesSlice(
    source: List<TmdbTv>,
    limit: Int,
    model: HomeViewModel,
    profileId: String?
): ArrayList<MatchedTmdbTv> = coroutineScope {
    // Run TMDB→XC matches in parallel; matchSemaphore limits how many run at once.
    // Results are deduplicated by playlist item and capped at `limit`.
    val matchedAll = source
        .map { tv -> async { matchSeriesSliceTask(model, tv, profileId) } }
        .awaitAll()
        .filterNotNull()
    // Dedupe keeps the first match per localId; awaitAll returns results in source order, so
    // earlier source entries win.
    val seen = HashSet<Int>()
    val out = ArrayList<MatchedTmdbTv>()
    for (m in matchedAll) {
        if (seen.add(m.playlistItem.localId)) {
            out.add(m)
            // The cap is checked after adding, so at least one unique match is kept. Every source
            // entry is still matched first.
            if (out.size >= limit) break
        }
    }
    out
}

private suspend fun matchSeriesSliceTask(
    model: HomeViewModel,
    tv: TmdbTv,
    profileId: String?
): MatchedTmdbTv? = model.matchSemaphore.withPermit {
    // A null or blank name means no match is attempted.
    val primaryTitle = tv.name?.ifBlank { null } ?: return@withPermit null
    // Year comes from the first four characters, e.g. "2019-05-03" gives 2019. A shorter or
    // non-numeric value gives null.
    val year = tv.firstAirDate?.take(4)?.toIntOrNull()
    // Match by any known title first, then fall back to translated titles.
    val item = model.repository.findBestMatchByAnyTitle(
        StreamType.SERIES,
        listOfNotNull(primaryTitle, tv.originalName),
        model.preferLanguage,
        year,
        profileId,
        tmdbId = tv.id,
        true
    ) ?: model.matchViaTranslations(StreamType.SERIES, tv.id, year, profileId)
    ?: return@withPermit null
    // Skip items whose category is hidden for this profile.
    if (!item.groupTitle.isNullOrBlank() &&
        model._hiddenSeriesCategories.value.contains(item.groupTitle)
    ) return@withPermit null
    MatchedTmdbTv(item, tv, item.tmdbLogoUrl)
}
