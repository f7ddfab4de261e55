package com.jalranor.powtv_mobile.data.repository

// Corps du job de [prechauffageSeul] : chauffe les caches du profil.
internal suspend fun prechauffageSeulJob(playlist: ActivateurDePlaylist, profileId: String) {
    // This runs inside the launched job and is cancelled with it.
    playlist.chauffeLesCaches(profileId)
}
