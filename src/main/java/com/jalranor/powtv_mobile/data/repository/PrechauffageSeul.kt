package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

// Corps de [ActivateurDePlaylist.prechauffageSeul] : lance le préchauffage et
// n'annonce le stade « préparation de l'accueil » que s'il dépasse 500 ms.
internal suspend fun CoroutineScope.prechauffageSeul(
    progres: (ImportProgress) -> Unit,
    playlist: ActivateurDePlaylist,
    profileId: String
) {
    // This is launched in the caller's scope, outside the timeout block, so the 500 ms limit never
    // cancels it.
    val prechauffage = launch {
        prechauffageSeulJob(playlist, profileId)
    }
    // Préchauffage terminé dans le délai de grâce : pas de stade additionnel.
    val termineTotVite = withTimeoutOrNull(
        500L
    ) {
        prechauffageSeulRapide(prechauffage)
    } != null
    if (!termineTotVite) {
        // Progress is reported at 0.9 with an empty message.
        progres(
            ImportProgress(
                "",
                0.9f,
                ImportStage.PREPARING_HOME
            )
        )
        // This still waits, so the function returns only after the job ends.
        prechauffage.join()
    }
}
