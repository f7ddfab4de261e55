package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName
import java.net.URI

/**
 * Réponse du contrôle de licence. Hormis le statut et les fonctionnalités,
 * tous les champs sont facultatifs.
 */
data class LicenseCheckResponse(
    @SerializedName("status", alternate = ["statut_device", "device_status", "status_device"])
    val status: String?,
    @SerializedName("features") val features: Map<String, Any>?,
    @SerializedName("expire_date") val expireDate: String? = null,
    @SerializedName("is_paid") val isPaid: Boolean? = null,
    @SerializedName("is_trial") val isTrial: Boolean? = null,
    @SerializedName("trial_started_at") val trialStartedAt: String? = null,
    @SerializedName("days_remaining") val daysRemaining: Int? = null,
    @SerializedName("paid_mode") val paidMode: Boolean? = null,
    @SerializedName("trial_days") val trialDays: Int? = null,
    @SerializedName("require_purchase") val requirePurchase: Boolean? = null,
    @SerializedName("purchase_url") val purchaseUrl: String? = null,
    @SerializedName("price") val price: LicensePrice? = null,
    @SerializedName("paid_self") val paidSelf: Boolean? = null,
    @SerializedName("account_paid") val accountPaid: Boolean? = null,
    @SerializedName("license_owner") val licenseOwner: String? = null,
    @SerializedName("account_linked") val accountLinked: Boolean? = null,
    @SerializedName("account_id") val accountId: String? = null
) {
    /** Statut renvoyé par le serveur, ou « unknown » s'il est absent ou vide. */
    val statut: String
        get() = status?.takeIf { it.isNotBlank() } ?: "unknown"

    /** Vrai si un achat est exigé ou si la licence a expiré sans être payée. */
    val activationRequise: Boolean
        get() = requirePurchase == true || (statut == "expired" && isPaid != true)

    /** Vrai pendant une période d'essai en cours. */
    val essaiEnCours: Boolean
        get() = isTrial == true

    /** Indique si la licence est portée par le compte, par l'appareil ou par aucun des deux. */
    val proprietaireLicence: ProprietaireLicence
        get() = when {
            // An explicit license_owner always wins over the paid flags. A null owner never
            // matches, since equals on a nullable receiver returns false.
            licenseOwner.equals("account", ignoreCase = true) -> ProprietaireLicence.COMPTE
            licenseOwner.equals("device", ignoreCase = true) -> ProprietaireLicence.APPAREIL
            // This is checked before paidSelf, so a device paid both ways counts as COMPTE.
            // perdLaLicenceSiRetireDuCompte then stays false because paidSelf is true.
            accountPaid == true -> ProprietaireLicence.COMPTE
            paidSelf == true -> ProprietaireLicence.APPAREIL
            else -> ProprietaireLicence.AUCUNE
        }

    /** Vrai si retirer l'appareil du compte retire aussi sa licence. */
    val perdLaLicenceSiRetireDuCompte: Boolean
        get() = proprietaireLicence == ProprietaireLicence.COMPTE && paidSelf != true

    /** Schéma et hôte de l'URL d'achat, ou le site par défaut si elle est absente ou invalide. */
    val urlSite: String
        get() = purchaseUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { url -> runCatching { java.net.URI(url) }.getOrNull() }
            ?.let { uri ->
                val host = uri.host?.takeIf { it.isNotBlank() } ?: return@let null
                val scheme = uri.scheme?.takeIf { it.isNotBlank() } ?: "https"
                "$scheme://$host"
            }
            ?: SITE_PAR_DEFAUT

    companion object {
        private const val SITE_PAR_DEFAUT = "https://vendor.example"
    }
}
