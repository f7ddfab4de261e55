package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.Job

// Attend la fin du job de préchauffage ; l'appelant borne cette attente par un délai.
internal suspend fun prechauffageSeulRapide(job: Job) {
    // A timeout cancels only this join, never the joined job.
    job.join()
}
