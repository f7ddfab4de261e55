package com.jalranor.powtv_mobile.data.epg

import com.jalranor.powtv_mobile.data.model.EpgProgram

/** Programmene for de gitte kanalene mellom qStart og qEnd, forskjøvet med shiftMs og gruppert per kanal. */
internal suspend fun programsForChannels(
    ids: List<String>,
    repository: EpgRepository,
    profileId: String,
    qStart: Long,
    qEnd: Long,
    shiftMs: Long,
): Map<String, List<EpgProgram>> {
    // Store ID-lister hentes i biter på 500.
    val rows = if (ids.size <= 500) {
        // Up to 500 ids fit in one query.
        repository.epgDao.getForChannels(profileId, ids, qStart, qEnd)
    } else {
        buildList {
            // 1200 ids become queries of 500, 500 and 200, with the results appended.
            ids.chunked(500).forEach {
                addAll(repository.epgDao.getForChannels(profileId, it, qStart, qEnd))
            }
        }
    }
    // Shifting happens before sorting, so programs are ordered by their shifted start.
    return rows.map { with(repository) { it.toDomain().shiftedBy(shiftMs) } }
        .groupBy { it.channelId }
        .mapValues { (_, progs) -> progs.sortedWith(EpgProgramStartComparator()) }
}
