package com.jalranor.powtv_mobile.data.epg

/** Antall lagrede EPG-rader for en profil. */
internal suspend fun countEpgForProfile(repository: EpgRepository, profileId: String): Int =
    repository.epgDao.countByProfile(profileId)
