package com.jalranor.powtv_mobile.data.session

import android.util.Log

/**
 * Pousse la suppression du profil au backend (pierre tombale) en best-effort.
 * Lève la pierre tombale après confirmation ; sans confirmation, la
 * suppression est retentée à la prochaine sync.
 *
 * Owner : [UserProfileRepository.deleteProfile].
 */
internal class DeleteProfileSync(
    private val repository: UserProfileRepository,
    private val id: String,
) {
    suspend operator fun invoke() {
        // The tombstone is lifted only on acknowledgement. When this returns false, the tombstone
        // stays and the next sync pushes the deletion again.
        val ack = repository.pousserSuppression(id)
        if (!ack) {
            Log.w("UserProfileRepo", "delete-profile non confirmee — reessai a la prochaine sync")
        } else {
            repository.leverPierreTombale(id)
        }
    }
}
