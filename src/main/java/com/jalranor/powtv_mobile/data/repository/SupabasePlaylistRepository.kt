/*
 * Keeps the device's stored profiles in step with the playlists the server holds for this device,
 * which is identified by its MAC address and device key. getPlaylists fetches the remote list.
 * syncPlaylists, under a mutex, retries pending deletions, links or uploads local profiles that
 * have no remote id, removes profiles whose remote playlist is gone, and then creates or updates
 * profiles from the remote list. addPlaylist, updatePlaylist and deletePlaylist call the server
 * functions directly. Deletions the server has not yet confirmed are kept as ids in a DataStore
 * string set, and both deletePlaylist and syncPlaylists read and edit it, so a deleted playlist is
 * not recreated locally while the server still lists it.
 */
package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.LicenseCheckRequest
import com.jalranor.powtv_mobile.data.model.PlaylistAddFunctionRequest
import com.jalranor.powtv_mobile.data.model.PlaylistDeleteFunctionRequest
import com.jalranor.powtv_mobile.data.model.PlaylistUpdateFunctionRequest
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.util.buildXtreamXmltvUrl
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Singleton scope gives every caller the same syncMutex, so concurrent syncs from different places
 * in the app still queue behind one another.
 */
@Singleton
class SupabasePlaylistRepository @Inject constructor(
    private val supabaseService: SupabaseService,
    private val deviceRepository: DeviceRepository,
    private val authRepository: AuthRepository,
    private val sessionRepository: SessionRepository,
    private val playlistRepository: PlaylistRepository,
    @Named("session") private val dataStore: DataStore<Preferences>
) {
    /**
     * Serialises syncPlaylists runs, so two syncs cannot both see the same unlinked profile and
     * upload it twice, or both add the same remote playlist as a new profile.
     */
    private val syncMutex = Mutex()

    // Suppressions acceptées localement mais pas encore confirmées par le serveur :
    // on pousse la suppression au serveur dès qu'il répond.
    private val CLE_SUPPRESSIONS_EN_ATTENTE = stringSetPreferencesKey("playlists_supprimees_en_attente")

    /**
     * Returns null rather than an empty list when no device key is stored, on a non-2xx or
     * bodiless response, or on any exception. syncPlaylists stops on null instead of treating
     * every linked profile as deleted on the server.
     */
    suspend fun getPlaylists(): List<SupabasePlaylist>? = withContext(Dispatchers.IO) {
        val macAddress = deviceRepository.getMacAddress()
        val deviceKey = deviceRepository.getDeviceKey() ?: return@withContext null
        try {
            val response = supabaseService.getDevicePlaylists(
                request = LicenseCheckRequest(macAddress = macAddress, deviceKey = deviceKey)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // The device status from the same response is stored before the list is returned,
                // so every successful fetch also refreshes it.
                deviceRepository.updateDeviceStatus(body.deviceStatus)
                body.playlists
            } else {
                Log.e("SupabasePlaylistRepo", "Error fetching playlists: ${response.code()}")
                null
            }
        } catch (e: Exception) {
            Log.e("SupabasePlaylistRepo", "Exception fetching playlists", e)
            null
        }
    }

    /**
     * A caller that already fetched the list can pass it in to skip a second request. Either way,
     * the list predates the tombstone retries below.
     */
    suspend fun syncPlaylists(fetchedPlaylists: List<SupabasePlaylist>? = null) {
        syncMutex.withLock {
            withContext(Dispatchers.IO) {
        try {
            // A null list ends the sync before anything local is touched.
            val playlists = fetchedPlaylists ?: getPlaylists() ?: return@withContext
            
            // 1'. On pousse au serveur les suppressions acceptees localement mais
            //     jamais confirmees ; une fois confirmees, la pierre tombale est levee.
            //     La liste a ete lue avant : elle contient encore celles qu'il vient d'effacer.
            val suppressions = pierresTombales()
            // Each pending deletion is retried, and only confirmed ones (2xx or 404) leave the
            // set; the rest wait for the next sync.
            suppressions.forEach { playlistId ->
                if (pousseLaSuppression(playlistId)) {
                    leverPierreTombale(playlistId)
                }
            }

            // 1. Retirer localement toute playlist que l'UTILISATEUR a supprimee.
            //    On ecarte celles dont l'id etait une pierre tombale, confirmee ou non.

    val sesPlaylists = playlists.filter { it.id !in suppressions }

            // Snapshot taken once, so step 2's own changes are not visible in it. Below, sortedBy
            // puts linked playlists first (false sorts before true) and distinctBy keeps the first
            // per url and username. For example, p1 and p2 with the same key, where only p2 is
            // linked, leaves [p2].
            val localProfiles = sessionRepository.profiles.first()
            // Of playlists with the same url and username, one that a local profile links to is kept.
            val uniquePlaylists = sesPlaylists.sortedBy { p -> localProfiles.none { it.remotePlaylistId == p.id } }
                .distinctBy { it.url + "_" + it.username }
            
            // 2. Handle Local -> Remote syncs for profiles that were just created
            for (profile in localProfiles) {
                val remoteId = profile.remotePlaylistId
                if (remoteId == null) {
                    // Every login type other than XTREAM is pushed as m3u.
                    val type = if (profile.loginType == LoginType.XTREAM) "xtream" else "m3u"
                    val url = if (type == "xtream") profile.xtreamBaseUrl else profile.m3uUrl
                    // A profile lacking the url for its type is left unlinked and is looked at
                    // again on the next sync.
                    if (url != null) {
                        // check if remote already has identical url/username to avoid duplicates!
                        val matchingRemote = uniquePlaylists.find { 
                            // URLs compare case-insensitively, and a null username equals an empty
                            // one, so a local profile with no username matches a remote one with a
                            // null username.
                            it.url.trimEnd(*charArrayOf()).equals(url.trimEnd(*charArrayOf()), ignoreCase = true) &&
                            (it.username ?: "") == (profile.xtreamUsername ?: "")
                        }
                        
                        // A matching remote playlist is linked instead of uploading a duplicate.
                        // Otherwise addPlaylist returns the new id, or null on failure, in which
                        // case the profile stays unlinked.
                        val createdId = matchingRemote?.id ?: addPlaylist(
                            name = profile.name,
                            type = type,
                            url = url,
                            username = profile.xtreamUsername,
                            password = profile.xtreamPassword
                        )
                        
                        if (createdId != null) {
                            sessionRepository.updateProfile(profile.copy(remotePlaylistId = createdId))
                        }
                    }
                } else {
                    // Sinon, si ce profil pointe vers une playlist devenue inexistante dans Supabase,
                    // elle a été supprimée côté serveur. On le nettoie localement aussi.
                    val existsOnRemote = uniquePlaylists.any { it.id == remoteId }
                    // A profile whose linked id is missing loses both the profile and its cached
                    // data. This also hits a profile linked to a duplicate that distinctBy
                    // dropped, which only happens when another profile links the copy that was
                    // kept.
                    if (!existsOnRemote) {
                        sessionRepository.deleteProfile(profile.id)
                        playlistRepository.clearProfileData(profile.id)
                    }
                }
            }

            // 3. Apply Remote -> Local updates, over the profiles as step 2 left them
            val linkedProfiles = sessionRepository.profiles.first()
            for (playlist in uniquePlaylists) {
                val localProfile = linkedProfiles.find { it.remotePlaylistId == playlist.id }
                // For xtream, the URL is normalised, falling back to the stored URL when
                // normalizeXtreamBaseUrl returns null. M3U URLs are used as stored.
                val baseUrl = if (playlist.type == "xtream") {
                    normalizeXtreamBaseUrl(playlist.url) ?: playlist.url.trimEnd(*charArrayOf())
                } else {
                    playlist.url
                }
                // Only xtream playlists get a derived EPG URL, built from the base URL and the
                // credentials.
                val epgUrl = if (playlist.type == "xtream") {
                    buildXtreamXmltvUrl(baseUrl, playlist.username, playlist.password)
                } else {
                    null
                }
                
                // Any remote playlist no profile links to becomes a new profile with a random id.
                if (localProfile == null) {
                    val newProfile = Profile(
                        id = UUID.randomUUID().toString(),
                        name = playlist.name,
                        color = 0xFF1E88E5.toInt(), // default color
                        loginType = if (playlist.type == "xtream") LoginType.XTREAM else LoginType.M3U,
                        remotePlaylistId = playlist.id,
                        m3uUrl = if (playlist.type != "xtream") baseUrl else null,
                        xtreamBaseUrl = if (playlist.type == "xtream") baseUrl else null,
                        xtreamUsername = playlist.username,
                        xtreamPassword = playlist.password,
                        epgUrl = epgUrl
                    )
                    // Added without becoming the active profile, so a sync never switches what the
                    // user is watching.
                    sessionRepository.addProfile(newProfile, makeActive = false)
                } else {
                    val nameSame = localProfile.name == playlist.name
                    // Only the URL field for the profile's current login type is compared with
                    // baseUrl.
                    val urlSame = (localProfile.loginType != LoginType.XTREAM || localProfile.xtreamBaseUrl == baseUrl) &&
                        (localProfile.loginType != LoginType.M3U || localProfile.m3uUrl == baseUrl)
                    val userSame = localProfile.xtreamUsername == playlist.username
                    val passSame = localProfile.xtreamPassword == playlist.password
                    // A profile that already has a non-blank EPG URL counts as unchanged here. For
                    // example, a blank local EPG URL with an xtream epgUrl forces an update, while
                    // an existing one is never the sole reason for rewriting.
                    val epgSame = !localProfile.epgUrl.isNullOrBlank() || epgUrl == null
                    
                    // The profile is only rewritten when a field differs, so an unchanged playlist
                    // causes no write.
                    if (!nameSame || !urlSame || !userSame || !passSame || !epgSame) {
                        // The other login type's URL field is kept as is, and a null epgUrl (m3u)
                        // keeps the stored one.
                        val updatedProfile = localProfile.copy(
                            name = playlist.name,
                            loginType = if (playlist.type == "xtream") LoginType.XTREAM else LoginType.M3U,
                            m3uUrl = if (playlist.type != "xtream") baseUrl else localProfile.m3uUrl,
                            xtreamBaseUrl = if (playlist.type == "xtream") baseUrl else localProfile.xtreamBaseUrl,
                            xtreamUsername = playlist.username,
                            xtreamPassword = playlist.password,
                            epgUrl = epgUrl ?: localProfile.epgUrl
                        )
                        sessionRepository.updateProfile(updatedProfile)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure stops the sync, and changes already made stay in place. withLock still
            // releases the mutex.
            Log.e("SupabasePlaylistRepo", "Exception syncing playlists", e)
        }
            }
        }
    }

    /**
     * Returns the new remote id, or null when no device key is stored, on an error status, a
     * missing body or playlist, or an exception.
     */
    suspend fun addPlaylist(
        name: String,
        type: String,
        url: String,
        username: String?,
        password: String?
    ): String? = withContext(Dispatchers.IO) {
        val macAddress = deviceRepository.getMacAddress()
        val deviceKey = deviceRepository.getDeviceKey() ?: return@withContext null
        val request = PlaylistAddFunctionRequest(
            macAddress = macAddress,
            deviceKey = deviceKey,
            name = name,
            type = type,
            url = url,
            username = username,
            password = password
        )
        try {
            val response = supabaseService.addPlaylistFunction(request)
            if (response.isSuccessful) {
                response.body()?.playlist?.id
            } else {
                Log.e("SupabasePlaylistRepo", "Error adding playlist: ${response.code()} ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            Log.e("SupabasePlaylistRepo", "Error adding playlist", e)
            null
        }
    }

    /**
     * True only for a 2xx response. Returns false with no device key, on an error status or on an
     * exception.
     */
    suspend fun updatePlaylist(
        playlistId: String,
        name: String,
        type: String,
        url: String,
        username: String?,
        password: String?
    ): Boolean = withContext(Dispatchers.IO) {
        val macAddress = deviceRepository.getMacAddress()
        val deviceKey = deviceRepository.getDeviceKey() ?: return@withContext false
        val request = PlaylistUpdateFunctionRequest(
            macAddress = macAddress,
            deviceKey = deviceKey,
            playlistId = playlistId,
            name = name,
            type = type,
            url = url,
            username = username,
            password = password
        )
        try {
            val response = supabaseService.updatePlaylistFunction(request)
            if (!response.isSuccessful) {
                Log.e("SupabasePlaylistRepo", "Error updating playlist: ${response.code()} ${response.errorBody()?.string()}")
            }
            response.isSuccessful
        } catch (e: Exception) {
            Log.e("SupabasePlaylistRepo", "Error updating playlist", e)
            false
        }
    }

    /**
     * The result tells whether the server confirmed the deletion. On failure the id joins the
     * pending set so syncs retry it and skip that playlist; on success any earlier pending entry
     * for it is removed.
     */
    suspend fun deletePlaylist(playlistId: String): Boolean = withContext(Dispatchers.IO) {
        val estValidee = pousseLaSuppression(playlistId)
        if (estValidee) leverPierreTombale(playlistId) else poserPierreTombale(playlistId)
        estValidee
    }

    /** Demande au serveur d'effacer la playlist. */
    private suspend fun pousseLaSuppression(playlistId: String): Boolean {
        // Returns true when the deletion is settled (2xx, or 404 meaning already gone). Returns
        // false, leaving it pending, with no device key, on any other status, or on any thrown
        // error.
        val deviceKey = deviceRepository.getDeviceKey() ?: return false
        val macAddress = deviceRepository.getMacAddress()
        val token = authRepository.accessToken
        val bearer = if (token != null) "Bearer $token" else ""
        return try {
            val request = PlaylistDeleteFunctionRequest(
                macAddress = macAddress,
                deviceKey = deviceKey,
                playlistId = playlistId
            )
            val response = supabaseService.deletePlaylistFunction(bearer, "", request)
            when {
                response.isSuccessful -> true
                response.code() == 404 -> {
                    // Deja absente cote serveur : la cible est atteinte.
                    Log.i("SupabasePlaylistRepo", "Playlist deja absente cote serveur")
                    true
                }
                else -> {
                    // Refus du serveur : la suppression reste en attente.
                    Log.e("SupabasePlaylistRepo", "Suppression refusee (${response.code()}), mise en attente")
                    false
                }
            }
        } catch (e: Throwable) {
            // Serveur injoignable : on attendra le prochain passage en ligne.
            Log.w("SupabasePlaylistRepo", "Serveur injoignable, suppression mise en attente", e)
            false
        }
    }

    /**
     * Reads the current set once; a missing key gives an empty set.
     */
    private suspend fun pierresTombales(): Set<String> =
        dataStore.data.first()[CLE_SUPPRESSIONS_EN_ATTENTE] ?: emptySet()

    /**
     * The read and the write happen inside one DataStore edit, so concurrent additions are not
     * lost. Adding an id already present leaves the set unchanged.
     */
    private suspend fun poserPierreTombale(playlistId: String) {
        dataStore.edit { prefs ->
            prefs[CLE_SUPPRESSIONS_EN_ATTENTE] =
                (prefs[CLE_SUPPRESSIONS_EN_ATTENTE] ?: emptySet()) + playlistId
        }
    }

    /**
     * Removing an id that is not in the set leaves it unchanged.
     */
    private suspend fun leverPierreTombale(playlistId: String) {
        dataStore.edit { prefs ->
            prefs[CLE_SUPPRESSIONS_EN_ATTENTE] =
                (prefs[CLE_SUPPRESSIONS_EN_ATTENTE] ?: emptySet()) - playlistId
        }
    }
}
