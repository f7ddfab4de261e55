/*
 * Passes the staging id to the DAO's per-profile alias delete and returns nothing.
 */
package com.jalranor.powtv_mobile.data.epg

/** Sletter aliasene for staging-profilen. */
internal suspend fun deleteStagingAliasesAgain(repository: EpgRepository, staging: String) {
    repository.epgDao.deleteAliasesByProfile(staging)
}
