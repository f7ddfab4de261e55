package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Extrait l'id du profil actif (`null` s'il n'y en a pas) depuis le flow des profils.
 */
internal class ProfileIdFlow(private val upstream: Flow<Profile?>) : Flow<String?> {
    /**
     * Each upstream emission is forwarded, including repeated ids; a null profile yields null.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { profile -> collector.emit(profile?.id) }
    }
}
