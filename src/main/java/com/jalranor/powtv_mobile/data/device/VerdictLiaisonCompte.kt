/*
 * Bundles the lie flag, a nullable accountId and demandeeLe into one immutable value.
 */
package com.jalranor.powtv_mobile.data.device

data class VerdictLiaisonCompte(
    val lie: Boolean,
    val accountId: String?,
    val demandeeLe: Long,
)
