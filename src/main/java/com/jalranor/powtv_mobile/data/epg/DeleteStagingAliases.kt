package com.jalranor.powtv_mobile.data.epg

/** Rydder opp i aliasene for en staging-profil. */
internal suspend fun deleteStagingAliases(repository: EpgRepository, staging: String) {
    // Only alias rows are removed here; staged programs stay in place.
    repository.epgDao.deleteAliasesByProfile(staging)
}
