package com.jalranor.powtv_mobile.data.epg

/** Setter inn en bunke programrader. */
internal suspend fun flushEpgBatch(repository: EpgRepository, rows: List<EpgProgramEntity>) {
    // The whole batch goes in one insert; the caller picks its size.
    repository.epgDao.insertPrograms(rows)
}
