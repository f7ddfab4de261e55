package com.jalranor.powtv_mobile.data.model

import com.jalranor.powtv_mobile.data.session.LoginType

/** Profil = une playlist. */
data class Profile(
    val id: String,
    val name: String,
    val color: Int,
    val loginType: LoginType,
    val remotePlaylistId: String? = null,
    /** URL M3U principale de cette playlist. */
    val m3uUrl: String? = null,
    /** Sources M3U additionnelles (au-delà de l'URL principale). */
    val extraM3uSources: List<M3uSource>? = null,
    /** Si non null, ce profil est ajouté comme SOUS-playlist d'un autre profil ;
     *  null = playlist top-level. */
    val ownerProfileId: String? = null,
    val xtreamBaseUrl: String? = null,
    val xtreamUsername: String? = null,
    val xtreamPassword: String? = null,
    /** URL XMLTV. */
    val epgUrl: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val lastUpdate: Long = 0L,
    val epgLastUpdate: Long = 0L,
    val autoUpdate: Boolean = true,
    /** Intervalle d'auto-refresh des playlists (M3U/Xtream) en heures.
     *  Défaut 24 h. */
    val updateInterval: Int = 24,
    /** Décalage horaire (en heures) appliqué à l'EPG. */
    val epgOffsetHours: Int = 0,
    /** Visibilité par section : est-ce que cette section apparaît dans la
     *  navigation principale ? Toutes les sections sont visibles par défaut. */
    val showLive: Boolean = true,
    val showVod: Boolean = true,
    val showSeries: Boolean = true,
    val showEpg: Boolean = true,
) {
    /** Retourne une copie avec les credentials Xtream mis à jour.
     *  - baseUrl, username, password : remplacés tels quels (null efface).
     *  - epgUrl : si null, conserve la valeur existante ; sinon remplacée. */
    fun copyWithCredentials(
        baseUrl: String?,
        username: String?,
        password: String?,
        epgUrl: String? = null,
    ): Profile = copy(
        xtreamBaseUrl = baseUrl,
        xtreamUsername = username,
        xtreamPassword = password,
        epgUrl = epgUrl ?: this.epgUrl,
    )
}
