/*
 * Reconciles the local account session with the account-link verdicts published by the device
 * repository. After `demarre`, a background coroutine collects each non-null verdict and logs it
 * when the link state changes. It drops the verdict when there is no local account, when an attach
 * is in progress, or when the verdict predates the current session. An unlinked verdict triggers
 * an automatic relink: success keeps the session and refreshes profiles and licence, while an
 * owner refusal clears the session. A linked verdict naming another account clears the session and
 * reloads profiles, and each failure is logged instead of thrown.
 */
package com.jalranor.powtv_mobile.data.auth

import android.util.Log

import com.jalranor.powtv_mobile.data.auth.AuthRepository.ResultatLiaison
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.device.VerdictLiaisonCompte
import com.jalranor.powtv_mobile.data.session.UserProfileRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull

@Singleton
class VerificateurLiaisonCompte @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val authRepository: AuthRepository,
    private val userProfileRepository: UserProfileRepository
) {

    private val portee = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set on the first call so later calls return without launching a second collector.
     */
    private var demarre = false

    /**
     * Epoch milliseconds of the last licence reread; zero lets the first reread through.
     */
    private var derniereRelectureLicence = 0L

    private var precedent: VerdictLiaisonCompte? = null

    fun demarre() {
        if (demarre) return
        demarre = true
        portee.launch {
            deviceRepository.verdictLiaisonCompte
                .filterNotNull()
                .collect { verdict ->
                    runCatching { reconcilie(verdict) }
                        .onFailure { Log.w(TAG, "reconciliation de la liaison impossible", it) }
                }
        }
    }

    private suspend fun reconcilie(verdict: VerdictLiaisonCompte) {
        journaliseLaTransition(verdict)

        val compteLocal = authRepository.identifiantCompteLocal() ?: return
        if (authRepository.rattachementEnCours()) {
            Log.d(TAG, "rattachement en cours, verdict ignore")
            return
        }

        val sessionEtablieLe = authRepository.sessionEtablieLe()
        // Example: a session established at 1000 and a verdict requested at 900 means the verdict
        // is ignored; a zero timestamp disables this check.
        if (sessionEtablieLe > 0 && verdict.demandeeLe < sessionEtablieLe) {
            Log.d(TAG, "verdict anterieur a la session en place, ignore")
            return
        }

        if (!verdict.lie) {
            rattrapeLaLiaison()
            return
        }

        val proprietaire = verdict.accountId
        // A linked verdict with a null account id leaves the session untouched.
        if (proprietaire != null && proprietaire != compteLocal) {
            authRepository.effaceSessionCompte(
                "l'appareil est rattache a un autre compte que la session locale"
            )
            rechargeLesProfils()
        }
    }

    private suspend fun rattrapeLaLiaison() {
        when (val liaison = authRepository.lieCetAppareil(automatique = true)) {
            ResultatLiaison.Succes -> {
                Log.d(TAG, "liaison rattrapee, session conservee")
                rechargeLesProfils()
                relisLaLicence()
            }

            ResultatLiaison.RefuseParProprietaire -> {
                authRepository.effaceSessionCompte(
                    "l'appareil a ete retire du compte par son proprietaire"
                )
            }

            is ResultatLiaison.Echec -> {
                Log.d(TAG, "rattrapage sans conclusion (${liaison.message}), session conservee")
            }
        }
    }

    private suspend fun relisLaLicence() {
        val maintenant = System.currentTimeMillis()
        // Example: last reread at 100_000 and now 130_000 gives 30_000, below 60_000, so it is
        // skipped; at 160_000 it proceeds.
        if (maintenant - derniereRelectureLicence < DELAI_MINIMAL_RELECTURE_MS) {
            Log.d(TAG, "licence relue recemment, on ne redemande pas")
            return
        }
        derniereRelectureLicence = maintenant
        runCatching { deviceRepository.checkLicense() }
            .onFailure { Log.w(TAG, "relecture de licence impossible", it) }
    }

    private suspend fun rechargeLesProfils() {
        runCatching { userProfileRepository.syncWithRemote() }
            .onFailure { Log.w(TAG, "rechargement des profils impossible", it) }
    }

    private fun journaliseLaTransition(verdict: VerdictLiaisonCompte) {
        val avant = precedent
        precedent = verdict
        // Logs only on a change of link state or account id; the first verdict is always logged.
        if (avant != null && avant.lie == verdict.lie && avant.accountId == verdict.accountId) {
            return
        }
        Log.d(
            TAG,
            "liaison ${avant?.lie} -> ${verdict.lie}, " +
                "compte ${abrege(avant?.accountId)} -> ${abrege(verdict.accountId)}"
        )
    }

    /**
     * Keeps the first eight characters plus an ellipsis, or "aucun" when null.
     */
    private fun abrege(accountId: String?): String =
        accountId?.take(8)?.let { "$it…" } ?: "aucun"

    private companion object {
        const val TAG = "LiaisonCompte"

        const val DELAI_MINIMAL_RELECTURE_MS = 60_000L
    }
}
