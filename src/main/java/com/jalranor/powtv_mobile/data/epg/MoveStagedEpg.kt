package com.jalranor.powtv_mobile.data.epg

/**
 * Flytter programmene fra staging-profilen til den ekte profilen, sletter profilens gamle
 * aliaser og flytter deretter staging-aliasene over.
 */
internal suspend fun moveStagedEpg(repository: EpgRepository, staging: String, profileId: String) {
    repository.epgDao.movePrograms(staging, profileId)
    // The old aliases are cleared first, so the staged aliases replace them instead of mixing in.
    repository.epgDao.deleteAliasesByProfile(profileId)
    repository.epgDao.moveAliases(staging, profileId)
}
