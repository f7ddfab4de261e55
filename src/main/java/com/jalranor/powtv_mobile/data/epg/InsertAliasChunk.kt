package com.jalranor.powtv_mobile.data.epg

/** Lagrer en bit med aliasrader. */
internal suspend fun insertAliasChunk(repository: EpgRepository, chunk: List<EpgChannelAliasEntity>) {
    // The whole chunk goes in one insert; the caller picks its size.
    repository.epgDao.insertAliases(chunk)
}
