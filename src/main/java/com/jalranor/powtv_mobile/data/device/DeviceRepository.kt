package com.jalranor.powtv_mobile.data.device

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.DeviceRegistrationRequest
import com.jalranor.powtv_mobile.data.model.LicenseCheckRequest
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.ProprietaireLicence
import com.jalranor.powtv_mobile.util.DeviceUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

@Singleton
class DeviceRepository @Inject constructor(
    private val supabaseService: SupabaseService,
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)

    private val _deviceInfo = MutableStateFlow<DeviceInfo?>(null)
    val deviceInfo = _deviceInfo.asStateFlow()

    private val _registrationError = MutableStateFlow<String?>(null)
    val registrationError = _registrationError.asStateFlow()

    private val _licenseStatus = MutableStateFlow<String>("unknown")
    val licenseStatus = _licenseStatus.asStateFlow()

    // Photographie complète du dernier verdict de licence.
    private val _licence = MutableStateFlow<LicenseCheckResponse?>(null)
    val licence = _licence.asStateFlow()

    // Dernier verdict brut de liaison à un compte Powtv. Expose le booléen
    // `account_linked` du serveur. `fraicheur` est l'heure de l'appel à l'endpoint.
    // Émis UNIQUEMENT quand le serveur a tranché : un vide ne détruit jamais un
    // lien connu.
    private val _verdictLiaisonCompte = MutableStateFlow<VerdictLiaisonCompte?>(null)
    val verdictLiaisonCompte = _verdictLiaisonCompte.asStateFlow()

    // Horodatage (epoch ms, horloge murale) du dernier verdict serveur. Survit au
    // redémarrage. Tant qu'il vaut 0 (avant tout verdict), on considère la licence
    // à vérifier.
    private val _licenceRecueLe = MutableStateFlow(0L)
    val licenceRecueLe = _licenceRecueLe.asStateFlow()

    companion object {
        private const val CLE_LICENCE = "licence_json"
        private const val CLE_LICENCE_DATE = "licence_recue_le"
        private const val CLE_RAPPEL_ESSAI = "rappel_essai_jour"

        // Motifs d'erreur posés dans `registrationError` — pas du texte.
        const val ERR_NETWORK = "network"
        const val ERR_SERVER_NO_KEY = "server_no_key"

        const val SEUIL_RAPPEL_INSISTANT = 2

        /** Âge au-delà duquel le dernier verdict n'est plus considéré frais (3 jours). */
        const val TOLERANCE_HORS_LIGNE_MS = 3L * 24 * 60 * 60 * 1000

        /** Intervalle du rafraîchissement périodique de la licence (6 h). */
        const val DELAI_RAFRAICHISSEMENT_MS = 6L * 60 * 60 * 1000
    }

    /**
     * Both reads are synchronous, so the last known device and licence are available as soon as
     * the singleton is built.
     */
    init {
        loadLocalDeviceInfo()
        relisLaLicence()
    }

    /**
     * La licence mérite-t-elle un nouveau verdict serveur ?
     *
     * Vrai quand on n'en a aucun, ou que le dernier a plus de [DELAI_RAFRAICHISSEMENT_MS].
     */
    fun licenceAVerifier(maintenant: Long = System.currentTimeMillis()): Boolean {
        val recueLe = _licenceRecueLe.value
        // Zero means no verdict yet. If the wall clock moves backwards, the difference is negative
        // and the licence counts as neither due nor stale.
        if (recueLe <= 0L) return true
        // For example, a verdict received 7 h ago is due for refresh (≥ 21,600,000 ms) but still
        // fresh, because it is under 259,200,000 ms.
        return maintenant - recueLe >= DELAI_RAFRAICHISSEMENT_MS
    }

    /**
     * Le dernier verdict fait-il encore foi ?
     *
     * Vrai seulement s'il existe et a moins de [TOLERANCE_HORS_LIGNE_MS].
     */
    fun licenceFraiche(maintenant: Long = System.currentTimeMillis()): Boolean {
        val recueLe = _licenceRecueLe.value
        if (recueLe <= 0L) return false
        return maintenant - recueLe < TOLERANCE_HORS_LIGNE_MS
    }

    /** Le dernier verdict demande-t-il une activation de l'appareil ? */
    fun activationRequise(): Boolean = _licence.value?.activationRequise == true

    /** Propriétaire de la licence selon le serveur ; [ProprietaireLicence.AUCUNE] sans verdict. */
    fun proprietaireLicence(): ProprietaireLicence =
        _licence.value?.proprietaireLicence ?: ProprietaireLicence.AUCUNE

    /** Le dernier verdict dit-il que l'accès s'arrête si l'appareil est retiré du compte ? */
    fun perdLaLicenceSiRetireDuCompte(): Boolean =
        _licence.value?.perdLaLicenceSiRetireDuCompte == true

    /**
     * Jours d'essai restants selon le serveur (`days_remaining`), ou null si aucun
     * essai n'est en cours ou si le verdict n'est plus frais.
     */
    fun joursEssaiRestants(): Int? {
        val licence = _licence.value ?: return null
        if (!licence.essaiEnCours) return null
        // A stale verdict hides the trial days rather than showing an outdated count.
        if (!licenceFraiche()) return null
        // A negative server count is shown as 0. A missing days_remaining gives null even during a
        // trial.
        return licence.daysRemaining?.coerceAtLeast(0)
    }

    /** Le rappel d'essai a-t-il déjà été vu aujourd'hui ? (jour civil LOCAL) */
    fun rappelEssaiDejaVuAujourdHui(): Boolean =
        prefs.getString(CLE_RAPPEL_ESSAI, null) == jourCivil()

    /** Note que le rappel d'essai vient d'être montré (jour civil LOCAL). */
    fun noteRappelEssaiVu() {
        prefs.edit().putString(CLE_RAPPEL_ESSAI, jourCivil()).apply()
    }

    /** Jour civil LOCAL courant au format ISO (YYYY-MM-DD). */
    private fun jourCivil(): String {
        // Uses the default time zone, so a zone change can change the day and show the reminder
        // again.
        val maintenant = Calendar.getInstance()
        return String.format(
            Locale.US,
            "%04d-%02d-%02d",
            maintenant.get(Calendar.YEAR),
            maintenant.get(Calendar.MONTH) + 1,
            maintenant.get(Calendar.DAY_OF_MONTH)
        )
    }

    // ─── Mémoire de la licence ──────────────────────────────────────────────
    // Le dernier verdict survit au redémarrage.

    /** Charge la dernière licence connue pour qu'elle soit disponible à l'ouverture,
     *  sans attendre l'aller-retour serveur. */
    private fun relisLaLicence() {
        val json = prefs.getString(CLE_LICENCE, null) ?: return
        val recueLe = prefs.getLong(CLE_LICENCE_DATE, 0L)
        // Unreadable JSON loads nothing. The date then stays 0, so licenceAVerifier() is true and
        // licenceFraiche() is false.
        val verdict = runCatching { Gson().fromJson(json, LicenseCheckResponse::class.java) }
            .getOrNull() ?: return
        _licence.value = verdict
        _licenceRecueLe.value = recueLe
    }

    /**
     * Mémorise le verdict. [demandeeLe] (heure de la demande) date le verdict de
     * liaison ; l'heure d'arrivée date la licence.
     */
    private fun retiensLaLicence(reponse: LicenseCheckResponse, demandeeLe: Long) {
        // The licence is dated by arrival time, so a slow call does not age it. The link verdict
        // keeps the request time passed in.
        val maintenant = System.currentTimeMillis()
        _licence.value = reponse
        // Le verdict de liaison n'est émis que si le serveur a tranché : un null ne
        // détruit pas un lien connu.
        reponse.accountLinked?.let { estLie ->
            _verdictLiaisonCompte.value = VerdictLiaisonCompte(
                lie = estLie,
                accountId = reponse.accountId?.takeIf { it.isNotBlank() },
                demandeeLe = demandeeLe
            )
        }
        _licenceRecueLe.value = maintenant
        // If persisting fails, the in-memory verdict and date are already updated; only the copy
        // that survives a restart is lost.
        runCatching {
            prefs.edit()
                .putString(CLE_LICENCE, Gson().toJson(reponse))
                .putLong(CLE_LICENCE_DATE, maintenant)
                .apply()
        }
    }

    /**
     * Oublie la licence. Appelé quand le serveur refuse la clé de l'appareil.
     */
    private fun oublieLaLicence() {
        _licence.value = null
        _licenceRecueLe.value = 0L
        prefs.edit().remove(CLE_LICENCE).remove(CLE_LICENCE_DATE).apply()
    }
    private fun loadLocalDeviceInfo() {
        val key = prefs.getString("device_key", null)
        val status = prefs.getString("status", "unknown")
        // A stored status without a key loads nothing, and licenseStatus stays "unknown".
        if (key != null) {
            val mac = getMacAddress()
            _deviceInfo.value = DeviceInfo(
                macAddress = mac,
                deviceKey = key,
                status = status ?: "unknown"
            )
            _licenseStatus.value = status ?: "unknown"
        }
    }

    suspend fun registerDevice(): Boolean = withContext(Dispatchers.IO) {
        try {
            val mac = getMacAddress()
            val existingKey = getDeviceKey()
            if (existingKey != null) {
                // Keep local cache aligned with the network handshake so the app can
                // recover even if SharedPreferences were only partially populated.
                if (_deviceInfo.value == null || _deviceInfo.value?.macAddress.isNullOrBlank()) {
                    saveDeviceInfo(
                        DeviceInfo(
                            macAddress = mac,
                            deviceKey = existingKey,
                            status = prefs.getString("status", "unknown") ?: "unknown"
                        )
                    )
                }

                // Refresh the license verdict at each recognized start.
                val instantAppel = System.currentTimeMillis()
                val response = supabaseService.checkLicense(
                    LicenseCheckRequest(macAddress = mac, deviceKey = existingKey)
                )
                if (response.isSuccessful && response.body() != null) {
                    val checkResponse = response.body()!!
                    retiensLaLicence(checkResponse, instantAppel)
                    saveDeviceInfo(DeviceInfo(macAddress = mac, deviceKey = existingKey, status = checkResponse.statut))
                    _licenseStatus.value = checkResponse.statut
                    return@withContext true
                }

                // Only 404 and 401 drop the key and fall through to a fresh registration. Any
                // other failed check returns true, keeping the cached key and the last verdict.
                if (response.code() == 404 || response.code() == 401) {
                    // The key must be removed before registering. saveDeviceInfo falls back to
                    // getDeviceKey(), so a response without device_key would otherwise silently
                    // keep the refused key instead of ending in ERR_SERVER_NO_KEY.
                    prefs.edit().remove("device_key").remove("status").apply()
                    oublieLaLicence()
                    _deviceInfo.value = null
                    _licenseStatus.value = "unknown"
                    // Clé refusée : on repart sur un enregistrement neuf.
                } else {
                    return@withContext true
                }
            }
            val response = supabaseService.registerDevice(
                DeviceRegistrationRequest(macAddress = mac)
            )
            val code = response.code()
            // Only whether a key is present is logged, never the key itself.
            val clePresente = response.body()?.device?.deviceKey?.isNotBlank() == true
            Log.i("DeviceRepository", "register-device mac=$mac http=$code cle=${if (clePresente) "recue" else "ABSENTE"}")
            if (response.isSuccessful && response.body() != null) {
                val payload = response.body()!!
                _registrationError.value = null
                val newKey = payload.device.deviceKey?.takeIf { it.isNotBlank() }
                val savedDevice = payload.device.copy(macAddress = mac)
                saveDeviceInfo(savedDevice)

                // Appareil déjà enregistré : le serveur peut ne pas renvoyer device_key ;
                // saveDeviceInfo a alors gardé la clé locale. S'il n'y en a pas non plus,
                // l'appareil est connu du serveur mais inexploitable.
                if (newKey == null && getDeviceKey() == null) {
                    Log.w("DeviceRepository", "Appareil déjà enregistré ($mac) mais aucune clé locale : le serveur ne renvoie pas device_key quand is_new=false")
                    _registrationError.value = ERR_SERVER_NO_KEY
                    return@withContext false
                }
                return@withContext true
            }

            val errCode = response.code()
            val errString = response.errorBody()?.string()
            android.util.Log.e("DeviceRepository", "Registration failed: $errCode $errString")
            // Any non-success registration reports ERR_SERVER_NO_KEY, the same reason code as a
            // success without a key.
            _registrationError.value = ERR_SERVER_NO_KEY
            return@withContext false
        } catch (e: Exception) {
            Log.e("DeviceRepository", "Registration error", e)
            // Any exception, not only network ones, is reported as ERR_NETWORK and returns false.
            _registrationError.value = ERR_NETWORK
            return@withContext false
        }
    }

    suspend fun checkLicense(reprise: Boolean = false): String = withContext(Dispatchers.IO) {
        val mac = getMacAddress()
        // Without a stored key there is no network call.
        val key = getDeviceKey() ?: return@withContext "unknown"
        try {
            val instantAppel = System.currentTimeMillis()
            val response = supabaseService.checkLicense(
                LicenseCheckRequest(macAddress = mac, deviceKey = key)
            )
            if (response.isSuccessful && response.body() != null) {
                val check = response.body()!!
                retiensLaLicence(check, instantAppel)
                val currentInfo = _deviceInfo.value ?: DeviceInfo(mac, key, check.statut)
                saveDeviceInfo(currentInfo.copy(macAddress = mac, status = check.statut))
                _licenseStatus.value = check.statut
                return@withContext check.statut
            }
            if (response.code() == 401 || response.code() == 403) {
                // Clé refusée par le serveur : on efface le cache de licence pour ne pas
                // continuer d'exposer un verdict révoqué.
                oublieLaLicence()
                // `reprise` bounds the recovery to one re-registration and one retry. A second
                // 401/403 on the retry clears the licence and returns "auth_error" without
                // registering again.
                if (!reprise) {
                    // The refused key is removed first, for the same reason as in registerDevice:
                    // saveDeviceInfo would otherwise carry it over.
                    prefs.edit().remove("device_key").remove("status").apply()
                    _deviceInfo.value = null
                    _licenseStatus.value = "unknown"
                    // Tentative de réenregistrement ; un échec retombe sur "auth_error".
                    val reEnregistre = try {
                        registerDevice()
                    } catch (_: Throwable) {
                        false
                    }
                    // Re-registration can return true without a usable key, so the key is checked
                    // again before retrying.
                    if (reEnregistre && getDeviceKey() != null) {
                        return@withContext checkLicense(reprise = true)
                    }
                }
                val currentInfo = _deviceInfo.value ?: DeviceInfo(mac, key, "auth_error")
                saveDeviceInfo(currentInfo.copy(macAddress = mac, status = "auth_error"))
                return@withContext "auth_error"
            }
            // Other HTTP failures and exceptions return the last known status and leave the stored
            // verdict untouched.
            _licenseStatus.value
        } catch (e: Exception) {
            Log.e("DeviceRepository", "Check license error", e)
            _licenseStatus.value
        }
    }

    /**
     * Rafraîchit la licence si elle est à vérifier ([licenceAVerifier]) ou si un
     * essai est en cours.
     */
    suspend fun checkLicenseIfStale() {
        // While a trial is shown, every call hits the server regardless of the 6 h delay.
        if (licenceAVerifier() || joursEssaiRestants() != null) checkLicense()
    }

    fun getMacAddress(): String {
        val stored = prefs.getString("virtual_mac_address", null)
            ?: prefs.getString("mac_address", null)
        // The generated address takes precedence over mac_address. The value is always returned
        // uppercase.
        if (!stored.isNullOrBlank()) {
            return stored.uppercase()
        }

        // The first call generates and stores the address under both keys, so later calls return
        // the same value.
        val fallback = DeviceUtils.getVirtualMac(context).uppercase()
        prefs.edit().putString("virtual_mac_address", fallback).putString("mac_address", fallback).apply()
        return fallback
    }

    private fun saveDeviceInfo(info: DeviceInfo) {
        val currentMac = getMacAddress()
        // Un `device_key` null ou vide n'écrase jamais une clé déjà persistée.
        val resolvedKey = info.deviceKey?.takeIf { it.isNotBlank() } ?: getDeviceKey()
        val resolved = info.copy(macAddress = currentMac, deviceKey = resolvedKey)
        _deviceInfo.value = resolved
        _licenseStatus.value = resolved.status
        val editor = prefs.edit()
            .putString("mac_address", currentMac)
            .putString("status", resolved.status)
        // A null key leaves any stored device_key in place; it is never removed here.
        if (resolvedKey != null) {
            editor.putString("device_key", resolvedKey)
        }
        editor.apply()
    }

    fun getDeviceKey(): String? = prefs.getString("device_key", null)

    fun updateDeviceKey(newKey: String) {
        val currentInfo = _deviceInfo.value
        if (currentInfo != null) {
            saveDeviceInfo(currentInfo.copy(deviceKey = newKey))
        } else {
            // Without device info only the key is persisted; deviceInfo stays null until the next
            // saveDeviceInfo.
            prefs.edit().putString("device_key", newKey).apply()
        }
    }

    fun updateDeviceStatus(newStatus: String) {
        val currentInfo = _deviceInfo.value
        if (currentInfo != null) {
            // An unchanged status skips the write and the re-emission.
            if (currentInfo.status != newStatus) {
                saveDeviceInfo(currentInfo.copy(status = newStatus))
            }
        } else {
            // Without device info only the status is persisted and emitted; deviceInfo stays null.
            prefs.edit().putString("status", newStatus).apply()
            _licenseStatus.value = newStatus
        }
    }
}
