package com.jalranor.powtv_mobile.data.session

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.ClaimProfilesRequest
import com.jalranor.powtv_mobile.data.model.DeleteProfileRequest
import com.jalranor.powtv_mobile.data.model.DeviceProfilesRequest
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.data.model.SaveProfileRequest
import com.jalranor.powtv_mobile.data.model.SupabaseUserProfile
import com.jalranor.powtv_mobile.data.model.UserProfile
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gère la liste des profils utilisateur (max 4) et le profil actuellement actif.
 *
 * LOCAL D'ABORD, CLOUD EN MIROIR, SANS BLOQUER : chaque ajout / modification est
 * poussé vers Supabase dans une coroutine en arrière-plan ([syncScope]), en best-effort ;
 * [syncWithRemote] réaligne ensuite la liste locale sur celle du serveur.
 */
@Singleton
class UserProfileRepository @Inject constructor(
    @Named("session") private val dataStore: DataStore<Preferences>,
    internal val supabaseService: SupabaseService,
    private val deviceRepository: DeviceRepository,
    private val sessionRepository: SessionRepository,
) {
    internal val gson = Gson()

    internal val KEY_USER_PROFILES = stringPreferencesKey("user_profiles_json")
    internal val KEY_ACTIVE_USER_PROFILE_ID = stringPreferencesKey("active_user_profile_id")

    /** Sérialise les lectures-modifications-écritures du trousseau des profils utilisateur. */
    private val writeMutex = Mutex()

    /** Portée des synchronisations best-effort vers Supabase, lancées en arrière-plan. */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Liste des profils utilisateur (max 4), par position. Un JSON invalide/absent => liste vide. */
    val userProfiles: Flow<List<UserProfile>> = UserProfileMappingFlow(dataStore.data, this)
        .distinctUntilChanged()

    /** Profil actuellement actif, ou null s'il n'y en a aucun (ou si l'id actif est introuvable). */
    val activeUserProfile: Flow<UserProfile?> = ActiveUserProfileFlow(dataStore.data, this)
        .distinctUntilChanged()

    internal fun parse(json: String?): List<UserProfile> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching<List<UserProfile>> {
            // A JSON literal null gives null from Gson, and malformed JSON throws; both read as an
            // empty list.
            gson.fromJson(json, UserProfileListType().type) ?: emptyList()
        }.getOrDefault(emptyList())
    }

    /**
     * Filtre pur des playlists visibles pour un profil UTILISATEUR (pas de DB, pas de DataStore).
     *
     *  - [up] null (aucun profil) : tout.
     *  - Propriétaire (`Profile.ownerProfileId == up.id`) : toujours.
     *  - Dans le catalogue du profil (`up.usedPlaylistIds`) : toujours.
     *  - Orpheline (sans propriétaire) : visible seulement si [strict] est faux.
     *  - Tout le reste : caché.
     */
    fun visiblePlaylistsFor(
        up: UserProfile?,
        playlists: List<Profile>,
        strict: Boolean = false,
    ): List<Profile> {
        // With no user profile every playlist is returned, even when strict is true.
        if (up == null) return playlists
        return playlists.filter { p ->
            p.ownerProfileId == up.id ||
                up.usedPlaylistIds.contains(p.id) ||
                (!strict && p.ownerProfileId == null)
        }
    }

    /**
     * Version Flow de [visiblePlaylistsFor] : combine les playlists de
     * [SessionRepository.getProfiles] avec [activeUserProfile].
     */
    fun playlistsForActiveProfile(strict: Boolean = false): Flow<List<Profile>> =
        combine(sessionRepository.profiles, activeUserProfile) { playlists, activeUP ->
            visiblePlaylistsFor(activeUP, playlists, strict)
        }.distinctUntilChanged()

    /** Garantit un état par défaut des profils utilisateur. À appeler au démarrage de l'app. */
    suspend fun ensureDefaultProfile() {
        // Le test "y a-t-il des playlists ?" est lu HORS du verrou ; l'édition elle-même
        // se fait sous `writeMutex`.
        val hasPlaylists = runCatching { sessionRepository.profiles.first().isNotEmpty() }
            .getOrDefault(false)
        // A failure while reading playlists counts as having none.
        writeMutex.withLock {
            dataStore.edit { prefs ->
                EnsureDefaultProfileUpdate(this@UserProfileRepository, hasPlaylists)(prefs)
            }
        }
    }

    /**
     * Ajoute un profil (max 4). Retourne Result.failure si la limite est atteinte
     * ("profile_limit_reached") ou si le nom est vide ("missing_name").
     */
    suspend fun addProfile(name: String, avatarKey: String, pin: String? = null): Result<UserProfile> =
        writeMutex.withLock {
            // Read under writeMutex so the count and the new position stay consistent with
            // concurrent adds. For example, with 2 profiles the new one gets position 2.
            val current = parse(dataStore.data.first()[KEY_USER_PROFILES])
            // The limit is checked before the name, so with 4 profiles an empty name still fails
            // with profile_limit_reached.
            if (current.size >= 4) {
                return Result.failure(IllegalStateException("profile_limit_reached"))
            }
            // A name of only spaces trims to empty and fails with missing_name; longer names are
            // cut to 30 characters.
            val cleanName = name.trim().take(30)
            if (cleanName.isBlank()) {
                return Result.failure(IllegalArgumentException("missing_name"))
            }
            // The id is generated before hashing, so the PIN hash is bound to the id the profile
            // is stored under.
            val id = UUID.randomUUID().toString()
            val profile = UserProfile(
                id = id,
                name = cleanName,
                avatarKey = avatarKey,
                color = ProfileAvatarCatalog.colorFor(avatarKey).toInt(),
                pinHash = pin?.takeIf { it.isNotBlank() }?.let { hashPin(id, it) },
                position = current.size,
            )
            dataStore.edit { prefs ->
                AddProfileUpdate(this@UserProfileRepository, current, profile)(prefs)
            }
            // Vers Supabase, fire-and-forget : sans réseau le profil existe déjà en local.
            pushProfile(profile)
            Result.success(profile)
        }

    /** Met à jour un profil existant (identifié par son id). */
    suspend fun updateProfile(updated: UserProfile) = writeMutex.withLock { writeProfile(updated) }

    /** Writes [updated] and mirrors it; the caller holds [writeMutex]. */
    private suspend fun writeProfile(updated: UserProfile) {
        dataStore.edit { prefs ->
            ProfileUpdateEdit(this@UserProfileRepository, updated)(prefs)
        }
        // Miroir Supabase (save-profile).
        pushProfile(updated)
    }

    // ── Tombstones de suppression ──
    // Chaque profil supprimé est noté ici jusqu'à ce que le serveur confirme sa
    // suppression. [syncWithRemote] les re-pousse à chaque passe et en filtre la liste
    // distante pour ne plus réadopter un id supprimé.
    private val KEY_DELETED_PROFILE_IDS = stringSetPreferencesKey("deleted_profile_ids")

    private suspend fun pierresTombales(): Set<String> =
        dataStore.data.first()[KEY_DELETED_PROFILE_IDS] ?: emptySet()

    private suspend fun poserPierreTombale(id: String) {
        dataStore.edit { prefs ->
            prefs[KEY_DELETED_PROFILE_IDS] = (prefs[KEY_DELETED_PROFILE_IDS] ?: emptySet()) + id
        }
    }

    internal suspend fun leverPierreTombale(id: String) {
        dataStore.edit { prefs ->
            prefs[KEY_DELETED_PROFILE_IDS] = (prefs[KEY_DELETED_PROFILE_IDS] ?: emptySet()) - id
        }
    }

    /**
     * Pousse la suppression d'un profil vers le backend (best-effort). Vrai si le
     * serveur accepte la requête (un champ `deleted` absent compte comme vrai).
     * Faux = à re-tenter plus tard (pas d'identifiants, erreur réseau ou HTTP).
     */
    internal suspend fun pousserSuppression(id: String): Boolean {
        val (mac, key) = deviceCreds() ?: return false
        val resp = runCatching { supabaseService.deleteProfileFunction(DeleteProfileRequest(mac, key, id)) }
            .getOrNull() ?: return false
        if (!resp.isSuccessful) return false
        // An explicit false in the body keeps the tombstone; a missing field is taken as
        // confirmed.
        return resp.body()?.deleted ?: true
    }

    /**
     * Supprime le profil [id] et retourne les playlists qui lui appartenaient.
     *
     * Pose aussi une "pierre tombale" de suppression (cf. [poserPierreTombale]) puis
     * lance en arrière-plan la suppression côté serveur ; tant qu'elle n'est pas
     * confirmée, [syncWithRemote] la re-tente.
     */
    suspend fun deleteProfile(id: String): List<Profile> = writeMutex.withLock {
        // Read before the deletion so the caller gets the playlists this profile owned; their
        // ownerProfileId is not cleared here.
        val allProfiles = sessionRepository.profiles.first()
        val owned = allProfiles.filter { it.ownerProfileId == id }
        dataStore.edit { prefs ->
            DeleteProfileUpdate(this@UserProfileRepository, id)(prefs)
        }
        // Tombstone posé AVANT le push distant : en cas d'échec, [syncWithRemote] le rejoue.
        poserPierreTombale(id)
        // Appel réseau lancé dans [syncScope], sans attendre sa fin.
        syncScope.launch { DeleteProfileSync(this@UserProfileRepository, id)() }
        owned
    }

    /** Définit le profil utilisateur actif (persisté). */
    suspend fun setActiveProfile(id: String) {
        // The id is not checked against the list; an unknown id makes activeUserProfile null.
        dataStore.edit { prefs ->
            prefs[KEY_ACTIVE_USER_PROFILE_ID] = id
        }
    }

    // ── Opt-in : usage de playlists via le catalogue ──────────────────────────────────

    /**
     * Ajoute une playlist d'un autre profil au catalogue du profil actif.
     * No-op si : aucun profil actif, playlist orpheline, possédée par le profil actif,
     * ou déjà dans son catalogue.
     */
    suspend fun usePlaylistOnActiveProfile(playlist: Profile) {
        writeMutex.withLock {
            val active = activeUserProfile.first() ?: return
            if (playlist.ownerProfileId == null || playlist.ownerProfileId == active.id) return
            if (active.usedPlaylistIds.contains(playlist.id)) return
            writeProfile(active.copy(playlistIds = active.usedPlaylistIds + playlist.id))
        }
    }

    /** Retire une playlist du catalogue du profil actif. Ne change pas son propriétaire. */
    suspend fun stopUsingPlaylistOnActiveProfile(playlist: Profile) {
        writeMutex.withLock {
            val active = activeUserProfile.first() ?: return
            if (!active.usedPlaylistIds.contains(playlist.id)) return
            writeProfile(active.copy(playlistIds = active.usedPlaylistIds - playlist.id))
        }
    }

    /**
     * Ajoute une playlist au catalogue du profil [profileId] (no-op si le profil est
     * introuvable ou l'a déjà). Propriété INCHANGÉE.
     */
    suspend fun linkPlaylistTo(profileId: String, playlist: Profile) {
        writeMutex.withLock {
            val target = profilById(profileId) ?: return
            if (target.usedPlaylistIds.contains(playlist.id)) return
            writeProfile(target.copy(playlistIds = target.usedPlaylistIds + playlist.id))
        }
    }

    /** Retire une playlist du catalogue d'un profil donné. */
    suspend fun unlinkPlaylistFrom(profileId: String, playlist: Profile) {
        writeMutex.withLock {
            val target = profilById(profileId)
            if (target != null && target.usedPlaylistIds.contains(playlist.id)) {
                writeProfile(target.copy(playlistIds = target.usedPlaylistIds - playlist.id))
            }
        }
        // Si ce profil en est le propriétaire, la playlist est détachée (plus de propriétaire).
        if (playlist.ownerProfileId == profileId) {
            // This runs even when profileId matches no stored profile.
            sessionRepository.updateProfile(playlist.copy(ownerProfileId = null))
        }
    }

    private suspend fun profilById(id: String): UserProfile? =
        userProfiles.first().firstOrNull { it.id == id }

    // ── Playlists : rattachement à un profil utilisateur ──────────────────────────────

    /**
     * Rend le profil actif propriétaire de [playlist], puis pousse l'affectation vers le
     * serveur en arrière-plan si la playlist a un id distant.
     */
    suspend fun assignPlaylistToActiveProfile(playlist: Profile) {
        val active = activeUserProfile.first() ?: return
        if (playlist.ownerProfileId == active.id) return
        sessionRepository.updateProfile(playlist.copy(ownerProfileId = active.id))
        // Without a remote id the ownership change stays local. A failed network call here is
        // only logged and not retried by this method.
        val remotePlaylistId = playlist.remotePlaylistId ?: return
        syncScope.launch { AssignPlaylistToActiveProfileSync(this@UserProfileRepository, remotePlaylistId, active)() }
    }

    /** Vrai si [pin] correspond au PIN du profil, ou si le profil n'a pas de PIN. */
    fun verifyPin(profile: UserProfile, pin: String): Boolean {
        // A blank hash counts as no PIN. This matches pushProfile, which sends an empty string for
        // a null pinHash, and syncWithRemote, which copies the server value back.
        val pinHash = profile.pinHash?.takeIf { it.isNotBlank() } ?: return true
        return pinHash == hashPin(profile.id, pin)
    }

    /** Empreinte SHA-256 (hex) du PIN, liée à l'id du profil. */
    fun hashPin(profileId: String, pin: String): String {
        // The profile id is part of the digested text, so the same PIN gives a different hash on
        // each profile. Changing this format or a profile's id makes every stored hash stop
        // matching.
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest("powtv:$profileId:$pin".toByteArray(Charsets.UTF_8))
        // Each byte is written as two lowercase hex digits, so the 32-byte SHA-256 digest always
        // gives 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /** Identifiants de l'appareil (mac, deviceKey), ou null sans deviceKey. */
    internal suspend fun deviceCreds(): Pair<String, String>? {
        val mac = deviceRepository.getMacAddress()
        // Only the deviceKey is required; the mac is passed as read.
        val key = deviceRepository.getDeviceKey() ?: return null
        return mac to key
    }

    /** Envoie le profil au serveur (save-profile) en arrière-plan, best-effort. */
    private fun pushProfile(profile: UserProfile) {
        // Launched in syncScope, so the network call never blocks the caller or holds writeMutex.
        // Its failure is only logged.
        syncScope.launch {
            runCatching {
                deviceCreds()?.let { (mac, key) ->
                    supabaseService.saveProfileFunction(
                        SaveProfileRequest(
                            mac,
                            key,
                            SupabaseUserProfile(
                                profile.id,
                                profile.name,
                                profile.avatarKey,
                                profile.color,
                                profile.pinHash ?: "",
                                profile.position,
                            ),
                        )
                    )
                }
            }.onFailure { Log.w(TAG, "save-profile sync échouée (best-effort)", it) }
        }
    }

    /**
     * Rattache les profils de l'appareil au compte (claim-profiles). Vrai si au moins un
     * profil a été adopté ou fusionné ; dans ce cas la liste est resynchronisée.
     */
    suspend fun claimProfilesForAccount(): Boolean = runCatching {
        // This return exits the whole function with false; exceptions from the call fall through
        // to getOrElse.
        val (mac, key) = deviceCreds() ?: return false
        val resp = supabaseService.claimProfiles(ClaimProfilesRequest(mac, key))
        val body = resp.body()
        if (!resp.isSuccessful || body == null) return false
        // A resync happens only when the server reports at least one claimed or merged profile.
        val changed = body.claimed > 0 || body.merged > 0
        if (changed) {
            Log.i(TAG, "Profils rattaches au compte : ${body.claimed} adoptes, ${body.merged} fusionnes")
            syncWithRemote()
        }
        changed
    }.getOrElse {
        Log.w(TAG, "claim-profiles echouee (best-effort)", it)
        false
    }

    /**
     * Réaligne les profils locaux sur ceux du serveur (best-effort) : re-pousse les
     * suppressions en attente, fusionne les listes (max 4, profils locaux inconnus du
     * serveur re-poussés) puis applique les propriétaires des playlists.
     */
    suspend fun syncWithRemote() {
        runCatching {
            // Without credentials or a successful fetch, pending deletions are not retried in this
            // pass either.
            val (mac, key) = deviceCreds() ?: return
            // Read before the fetch, so a deletion confirmed elsewhere meanwhile still filters it.
            val pending = pierresTombales()
            val resp = supabaseService.getDeviceProfiles(DeviceProfilesRequest(mac, key))
            if (!resp.isSuccessful) return
            val body = resp.body() ?: return

            // A tombstone is lifted only when the server confirms the deletion; a failed or
            // refused push keeps it for the next pass.
            for (deletedId in pending) {
                if (pousserSuppression(deletedId)) {
                    leverPierreTombale(deletedId)
                }
            }
            // Deletions confirmed in this pass still filter the remote list, which was fetched
            // before they were pushed; tombstones posed meanwhile are read again after the loop.
            val tombstones = pending + pierresTombales()
            val remote = body.profiles.filter { !tombstones.contains(it.id) }

            writeMutex.withLock {
                val local = parse(dataStore.data.first()[KEY_USER_PROFILES])
                val remoteById = remote.associateBy { it.id }
                val merged = LinkedHashMap<String, UserProfile>()
                // Server order wins: at most the first 4 remote profiles are kept. The local copy
                // supplies only createdAt and playlistIds, which the pushed SupabaseUserProfile
                // does not carry, so a playlist catalog lives only on this device.
                for (rp in remote.take(4)) {
                    val existing = local.firstOrNull { it.id == rp.id }
                    merged[rp.id] = UserProfile(
                        id = rp.id,
                        name = rp.name,
                        avatarKey = rp.avatarKey ?: "avatar_1",
                        color = rp.color ?: ProfileAvatarCatalog.colorFor(rp.avatarKey ?: "avatar_1").toInt(),
                        pinHash = rp.pinHash,
                        position = rp.position ?: 0,
                        createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                        playlistIds = existing?.playlistIds,
                    )
                }
                // Profils locaux absents du serveur : gardés dans la limite et re-poussés.
                for (lp in local.filter { !remoteById.containsKey(it.id) }) {
                    // Local-only profiles fill the slots left after the remote ones. Any beyond 4
                    // are dropped from local storage and are not pushed.
                    if (merged.size < 4) {
                        merged[lp.id] = lp
                        pushProfile(lp)
                    }
                }
                dataStore.edit { prefs ->
                    prefs[KEY_USER_PROFILES] = gson.toJson(merged.values.toList())
                    // The active id is repaired only when it is set and no longer present. A null
                    // active id stays null, and so does activeUserProfile.
                    val activeId = prefs[KEY_ACTIVE_USER_PROFILE_ID]
                    if (activeId != null && !merged.containsKey(activeId)) {
                        val firstId = merged.keys.firstOrNull()
                        if (firstId != null) {
                            prefs[KEY_ACTIVE_USER_PROFILE_ID] = firstId
                        } else {
                            prefs.remove(KEY_ACTIVE_USER_PROFILE_ID)
                        }
                    }
                }
            }

            // Assignments are keyed by remote playlist id; if one id appears twice, the last entry
            // wins. Playlists without a remotePlaylistId are never touched, and an owner is only
            // set here, never cleared.
            val ownerByRemoteId = body.assignments.associate { it.playlistId to it.profileId }
            for (playlist in sessionRepository.profiles.first()) {
                val owner = playlist.remotePlaylistId?.let { ownerByRemoteId[it] }
                if (owner != null && owner != playlist.ownerProfileId) {
                    sessionRepository.updateProfile(playlist.copy(ownerProfileId = owner))
                }
            }
        }.onFailure { Log.w(TAG, "syncWithRemote échouée (best-effort)", it) }
    }

    companion object {
        private const val TAG = "UserProfileRepo"
    }
}
