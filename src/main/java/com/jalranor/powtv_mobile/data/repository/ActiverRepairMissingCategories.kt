package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

// ===== Réparation des catégories manquantes (profils Xtream) =====

suspend fun ActivateurDePlaylist.activerRepairMissingCategories(cible: Profile): Boolean =
    playlistRepository.repairMissingCategories(
        cible.xtreamBaseUrl!!,
        cible.xtreamUsername ?: "",
        cible.xtreamPassword ?: "",
        cible.id
    )
