package com.jalranor.powtv_mobile.data.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.AuthRequest
import com.jalranor.powtv_mobile.data.model.AuthResponse
import com.jalranor.powtv_mobile.data.model.AuthUser
import com.jalranor.powtv_mobile.data.model.LinkDeviceRequest
import com.jalranor.powtv_mobile.data.model.PasswordResetRequest
import com.jalranor.powtv_mobile.data.model.RefreshRequest
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Repository that manages user authentication via Supabase.
 * Tokens are persisted in SharedPreferences for session persistence.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val supabaseService: SupabaseService,
    private val deviceRepository: DeviceRepository,
    private val userProfileRepository: UserProfileRepository,
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)

    private val _currentUser = MutableStateFlow<AuthUser?>(null)
    /** Currently authenticated user, null if logged out */
    val currentUser: StateFlow<AuthUser?> = _currentUser.asStateFlow()

    private val _accessToken = MutableStateFlow<String?>(null)

    /** Bilan du dernier rattachement à un compte. */
    private val _dernierRattachement = MutableStateFlow<ResultatLiaison?>(null)
    val dernierRattachement: StateFlow<ResultatLiaison?> = _dernierRattachement.asStateFlow()

    /** Vrai tant qu’un rattachement consécutif à une authentification est en cours. */
    @Volatile private var rattachementEnCours: Boolean = false
    fun rattachementEnCours(): Boolean = rattachementEnCours

    init {
        // This block must stay after the declarations of prefs and the state flows, because Kotlin
        // runs initializers in order and loadSession writes to them.
        loadSession()
    }

    /** Returns the current access token, or null if not logged in */
    val accessToken: String? get() = _accessToken.value

    /** Loads the session from SharedPreferences. */
    private fun loadSession() {
        // A session is restored only when token, email and id are all stored; any one missing
        // leaves the user logged out. The refresh token is not read here.
        val token = prefs.getString("access_token", null)
        val email = prefs.getString("user_email", null)
        val userId = prefs.getString("user_id", null)
        if (token != null && email != null && userId != null) {
            // Le jeton est repris tel quel, même s'il a pu expirer depuis.
            _accessToken.value = token
            _currentUser.value = AuthUser(id = userId, email = email)
        }
    }

    /**
     * Renouvelle le jeton d'accès par le jeton de rafraîchissement, si le jeton enregistré a
     * au moins 50 minutes.
     *
     * - **Succès** → nouveau jeton d'accès (et de rafraîchissement) persistés.
     * - **Échec réseau ou refus** → jetons conservés tels quels.
     *
     * @return true si la session a été renouvelée, false sinon.
     */
    suspend fun refreshSessionIfNeeded(): Boolean {
        val refreshToken = prefs.getString("refresh_token", null)
        if (refreshToken.isNullOrBlank()) {
            // Aucun jeton de rafraîchissement exploitable : rien à renouveler.
            return false
        }

        // On ne renouvelle qu'un jeton enregistré depuis au moins 50 minutes.
        val saveAt = prefs.getLong("token_saved_at", 0L)
        // A saveAt of 0 means no timestamp was stored, so the refresh goes ahead. Otherwise it is
        // skipped under 3,000,000 ms; for example, a token saved 40 minutes ago (2,400,000 ms) is
        // not renewed.
        if (saveAt > 0L && (System.currentTimeMillis() - saveAt) < 50 * 60 * 1000L) {
            return false
        }

        return try {
            val response = supabaseService.refreshSession(
                SUPABASE_ANON_KEY,
                RefreshRequest(refreshToken)
            )
            val body = response.body()
            // Both failure paths leave the stored tokens and the in-memory session untouched, so
            // the caller decides whether to log out.
            if (response.isSuccessful && body?.accessToken != null) {
                persistSession(body)
                true
            } else {
                // Refus du fournisseur : la session n'est pas purgée ici.
                Log.w("AuthRepository", "Renouvellement de session refusé (${response.code()}) — session conserv\u00e9e")
                false
            }
        } catch (e: Exception) {
            // Panne réseau ou service injoignable : on conserve la session.
            Log.w("AuthRepository", "Renouvellement de session impossible — session conserv\u00e9e", e)
            false
        }
    }

    /**
     * Logs in with email and password via Supabase Auth.
     * Persists both access_token and refresh_token.
     */
    suspend fun loginWithEmail(email: String, password: String): Result<Unit> {
        return try {
            val response = supabaseService.loginWithEmail(
                SUPABASE_ANON_KEY,
                AuthRequest(email = email, password = password)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Attachment runs inside the login call, so the login result waits for it. It
                // never turns the login into a failure, and it runs only when persistSession
                // accepted the body.
                if (persistSession(body)) rattacheApresAuthentification()
                Result.success(Unit)
            } else {
                // Surface Supabase's own error message instead of a generic one when available.
                val supabaseError = parseAuthError(response.errorBody()?.string())
                Result.failure(Exception(supabaseError ?: "Identifiants incorrects"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Creates an account with email and password via Supabase Auth.
     * A session is persisted only when the response carries an access token.
     */
    suspend fun signUpWithEmail(email: String, password: String): Result<Unit> {
        return try {
            val response = supabaseService.signUpWithEmail(
                SUPABASE_ANON_KEY,
                AuthRequest(email = email, password = password)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // A successful sign-up with no access token still returns success but opens no
                // session and attaches nothing.
                if (!body.accessToken.isNullOrBlank() && persistSession(body)) rattacheApresAuthentification()
                Result.success(Unit)
            } else {
                val supabaseError = parseAuthError(response.errorBody()?.string())
                Result.failure(Exception(supabaseError ?: "Création de compte impossible"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Asks Supabase to send a password-reset link to the given email.
     */
    suspend fun requestPasswordReset(email: String): Result<Unit> {
        return try {
            val response = supabaseService.requestPasswordReset(
                SUPABASE_ANON_KEY,
                PasswordResetRequest(email = email)
            )
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                val supabaseError = parseAuthError(response.errorBody()?.string())
                Result.failure(Exception(supabaseError ?: "Envoi du mail impossible"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Accepts a session obtained elsewhere instead of asking the user to log in again.
     * The access token is validated against Supabase before being trusted.
     */
    suspend fun adoptPairedSession(accessToken: String, refreshToken: String?): Result<Unit> {
        return try {
            val response = supabaseService.getAuthUser(
                "Bearer $accessToken",
                SUPABASE_ANON_KEY
            )
            val user = response.body()
            // Refuse anything Supabase does not confirm — never persist an unverified token.
            if (!response.isSuccessful || user == null) {
                return Result.failure(Exception("invalid_token"))
            }
            // putString with a null refreshToken removes any stored refresh token. Saving the
            // current time also makes refreshSessionIfNeeded skip the next 50 minutes.
            prefs.edit()
                .putString("access_token", accessToken)
                .putString("refresh_token", refreshToken)
                .putLong("token_saved_at", System.currentTimeMillis())
                .putString("user_email", user.email)
                .putString("user_id", user.id)
                .apply()
            // Unlike login, adopting a session does not run the device attachment step.
            _accessToken.value = accessToken
            _currentUser.value = user
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Persists the access token, optional refresh token, and user profile of a
     * successful auth response, updating the in-memory session state.
     */
    private fun persistSession(body: AuthResponse): Boolean {
        // Returns false without touching prefs when the token is blank or the user is missing;
        // callers use this to skip attachment.
        if (body.accessToken.isNullOrBlank() || body.user == null) return false
        // A blank or absent refresh token leaves the previously stored one in place rather than
        // clearing it.
        prefs.edit()
            .putString("access_token", body.accessToken)
            .apply { body.refreshToken?.takeIf { it.isNotBlank() }?.let { putString("refresh_token", it) } }
            .putLong("token_saved_at", System.currentTimeMillis())
            .putString("user_email", body.user.email)
            .putString("user_id", body.user.id)
            .apply()
        _accessToken.value = body.accessToken
        _currentUser.value = body.user
        return true
    }

    /**
     * Appelé juste après l’ouverture d’une session : rétablit la clé de l’appareil,
     * rattache l’appareil au compte, puis réconcilie profils et licence.
     */
    private suspend fun rattacheApresAuthentification() {
        // Set for the whole sequence and reset in finally, so early returns and exceptions both
        // clear it. @Volatile lets readers on other threads see the change.
        rattachementEnCours = true
        try {
            // 1) rétablir (ou confirmer) la clé de l’appareil ;
            // 2) rattacher l’appareil au compte sur le serveur ;
            // 3) réconcilier profils et licence.
            runCatching { recoverDeviceKeyFromAccount() }
            // Key recovery runs first because lieCetAppareil fails with "Appareil non enregistré"
            // when no device key is held. Its own failure is ignored.
            val resultatRattachement = runCatching { lieCetAppareil() }
                .getOrElse { ResultatLiaison.Echec(it.message ?: "erreur inattendue") }
            _dernierRattachement.value = resultatRattachement

            // Sans rattachement confirmé, on s’arrête là, sans rien effacer.
            if (resultatRattachement !is ResultatLiaison.Succes) {
                // Returning here skips profile claiming and the license check, and it leaves the
                // session in place.
                Log.w("AuthRepository", "Appareil non rattach\u00e9 : $resultatRattachement — nouvelle tentative plus tard")
                return
            }

            // Each step's failure is swallowed, so a profile error never prevents the license
            // check.
            runCatching { userProfileRepository.claimProfilesForAccount() }
            runCatching { deviceRepository.checkLicense() }
        } finally {
            rattachementEnCours = false
        }
    }

    /**
     * Extracts a readable reason from a Supabase auth error body, looking in turn at
     * `error_description`, `msg`, `message` and `error`.
     */
    private fun parseAuthError(body: String?): String? {
        if (body.isNullOrBlank()) return null
        // Non-JSON bodies yield null, so the caller falls back to its fixed message.
        return try {
            val json = JSONObject(body)
            // The first non-blank key wins in this order. optString returns "" for a missing key,
            // which the blank filter drops.
            listOf("error_description", "msg", "message", "error")
                .map { json.optString(it) }
                .firstOrNull { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * If this device is logged in to an account but holds no device key, re-fetch the key
     * from the account's linked devices — matched by this device's MAC address.
     * Returns true when the key is present after this call, false otherwise.
     */
    suspend fun recoverDeviceKeyFromAccount(): Boolean {
        // Already have a key — nothing to recover.
        if (!deviceRepository.getDeviceKey().isNullOrBlank()) return true

        val accessTokenValue = _accessToken.value ?: return false
        // Compared case-insensitively against each linked device's MAC.
        val thisMac = deviceRepository.getMacAddress()

        return try {
            val response = supabaseService.listAccountDevices(
                "Bearer $accessTokenValue",
                SUPABASE_ANON_KEY
            )
            if (!response.isSuccessful) {
                Log.e("AuthRepository", "recoverDeviceKey failed: ${response.code()} ${response.errorBody()?.string()}")
                return false
            }

            // A missing body is treated as an empty device list, which ends in the no-match
            // branch.
            val linkedDevices = response.body()?.devices ?: emptyList()

            // Match this device by its own MAC among the account's devices that carry a key.
            val matched = linkedDevices
                .mapNotNull { it.device }
                .firstOrNull { it.macAddress.equals(thisMac, ignoreCase = true) && !it.deviceKey.isNullOrBlank() }

            // The filter above already rejects blank keys, so this branch means no device matched.
            if (matched?.deviceKey == null) {
                Log.i("AuthRepository", "No linked device matched $thisMac during key recovery")
                return false
            }

            // The key is stored before checkLicense, so an exception there still leaves the
            // recovered key in place while the method returns false.
            deviceRepository.updateDeviceKey(matched.deviceKey)
            // Confirm the license now that we can identify the device again.
            deviceRepository.checkLicense()
            Log.i("AuthRepository", "Device key recovered from account for $thisMac")
            true
        } catch (e: Exception) {
            Log.e("AuthRepository", "recoverDeviceKey error", e)
            false
        }
    }

    /**
     * Rattache l'appareil actuel au compte connecté.
     *
     * Distingue le succès, le refus par le propriétaire du compte et les autres échecs.
     * Échoue proprement sans session ou sans clé d'appareil.
     */
    suspend fun lieCetAppareil(automatique: Boolean = false): ResultatLiaison {
        val token = _accessToken.value ?: return ResultatLiaison.Echec("Non connecté")
        val cle = deviceRepository.getDeviceKey()
            ?: return ResultatLiaison.Echec("Appareil non enregistré")
        val mac = deviceRepository.getMacAddress()
        return try {
            // The automatic flag is sent as null rather than false when not set.
            val resp = supabaseService.linkDevice(
                "Bearer $token",
                SUPABASE_ANON_KEY,
                LinkDeviceRequest(mac, cle, if (automatique) true else null)
            )
            if (resp.isSuccessful && resp.body()?.success == true) {
                Log.i("AuthRepository", "Appareil rattach\u00e9 au compte (auto=$automatique)")
                ResultatLiaison.Succes
            } else {
                // Motif : corps d'erreur, sinon erreur du corps de réponse, sinon code HTTP.
                val motif = motifDErreur(resp.errorBody()?.string())
                    ?: resp.body()?.error
                    ?: "Erreur ${resp.code()}"
                // Le propriétaire a retiré cet appareil de son compte.
                if (motif.contains("unlinked_by_owner", ignoreCase = true)) {
                    // The substring test applies to the motif from any source, whether the error
                    // body, the body's error field or the code.
                    Log.i("AuthRepository", "Rattachement refus\u00e9 : appareil retir\u00e9 par son propri\u00e9taire")
                    return ResultatLiaison.RefuseParProprietaire
                }
                Log.e("AuthRepository", "Rattachement impossible : ${resp.code()} $motif")
                ResultatLiaison.Echec(motif)
            }
        } catch (e: Exception) {
            // Exceptions become Echec and are never rethrown, so callers always get a result.
            ResultatLiaison.Echec(e.message ?: "Erreur réseau")
        }
    }

    /**
     * Extrait la raison lisible d'une erreur de service (`error` ou `message`) ; si le corps
     * n'est pas du JSON, le renvoie tel quel lorsqu'il fait moins de 200 caractères.
     */
    private fun motifDErreur(corps: String?): String? {
        if (corps.isNullOrBlank()) return null
        return try {
            val obj = JSONObject(corps)
            listOf("error", "message")
                .map { obj.optString(it) }
                .firstOrNull { it.isNotBlank() }
        } catch (_: Exception) {
            // A non-JSON body is returned raw only below 200 characters; a 199-character body is
            // kept, a 200-character one yields null.
            corps.takeIf { it.length < 200 }
        }
    }

    /** Logs out and clears stored tokens */
    fun logout() {
        // This clears every key in auth_prefs, whereas effaceSessionCompte removes only the five
        // session keys.
        prefs.edit().clear().apply()
        _accessToken.value = null
        _currentUser.value = null
    }

    /** Identifiant Supabase du compte connecté, ou null sans compte. */
    fun identifiantCompteLocal(): String? = _currentUser.value?.id

    /** Horodatage de l'enregistrement de la session, 0 s'il n'y en a pas. */
    fun sessionEtablieLe(): Long = prefs.getLong("token_saved_at", 0L)

    /**
     * Efface la session de compte de cet appareil sans révoquer le jeton côté serveur.
     * Les autres préférences restent telles quelles.
     */
    fun effaceSessionCompte(raison: String) {
        // This is a no-op with no log when neither a token nor a user is held in memory.
        if (_accessToken.value == null && _currentUser.value == null) return
        Log.i("AuthRepository", "Session de compte effacee : $raison")
        prefs.edit()
            .remove("access_token")
            .remove("refresh_token")
            .remove("token_saved_at")
            .remove("user_email")
            .remove("user_id")
            .apply()
        _accessToken.value = null
        _currentUser.value = null
    }

    /** Issue du rattachement de cet appareil à un compte. */
    sealed class ResultatLiaison {
        /** L'appareil figure désormais parmi les appareils liés du compte. */
        object Succes : ResultatLiaison()

        /** Le propriétaire du compte a retiré cet appareil ; le serveur refuse le rattachement. */
        object RefuseParProprietaire : ResultatLiaison()

        /** Échec du rattachement, avec son motif. */
        data class Echec(val message: String) : ResultatLiaison()
    }

    private companion object {
        const val SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY"
    }
}
