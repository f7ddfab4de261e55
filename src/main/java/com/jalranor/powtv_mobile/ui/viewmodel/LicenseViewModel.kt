package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Gère la vérification de la licence et l'activation du device.
 */
@HiltViewModel
class LicenseViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    val deviceInfo: StateFlow<DeviceInfo?> = deviceRepository.deviceInfo
    val licenseStatus: StateFlow<String> = deviceRepository.licenseStatus
    val licence: StateFlow<LicenseCheckResponse?> = deviceRepository.licence
    /**
     * A null licence counts as no activation required. The repository's own value is the start
     * value until the first mapped licence arrives, and Eagerly keeps this flow updated even with
     * no collectors.
     */
    val activationRequise: StateFlow<Boolean> = deviceRepository.licence
        .map { it?.activationRequise == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, deviceRepository.activationRequise())
    val registrationError: StateFlow<String?> = deviceRepository.registrationError

    private val _macAddress = MutableStateFlow("")
    val macAddress: StateFlow<String> = _macAddress.asStateFlow()

    /** Tâche de réactivation en cours, pour éviter les lancements simultanés */
    private var retryJob: Job? = null

    init {
        // Au démarrage : lire l'adresse MAC puis enregistrer le device
        viewModelScope.launch {
            // The MAC is read off the main thread, and registration only starts once it is known.
            // Here the calls are not wrapped, so a failed registration also skips the key
            // recovery.
            _macAddress.value = withContext(Dispatchers.IO) { deviceRepository.getMacAddress() }
            deviceRepository.registerDevice()
            // Tenter de retrouver la deviceKey via le compte
            authRepository.recoverDeviceKeyFromAccount()
        }
    }

    // Indique qu'une réactivation manuelle est en cours
    private val _verificationEnCours = MutableStateFlow(false)
    val verificationEnCours: StateFlow<Boolean> = _verificationEnCours.asStateFlow()

    /** Revérifier la licence */
    fun checkLicense() {
        viewModelScope.launch {
            deviceRepository.checkLicense()
        }
    }

    /**
     * Relance immédiatement l'enregistrement, la récupération de la clé (si absente)
     * et la vérification de la licence. Ignoré si une relance est déjà en cours.
     */
    fun retryActivation() {
        // Taps while a retry is still running are dropped. checkLicense() has no such guard, so it
        // can overlap with a retry.
        if (retryJob?.isActive == true) return
        retryJob = viewModelScope.launch {
            _verificationEnCours.value = true
            try {
                // Chaque appel encapsulé : une erreur ne doit pas empêcher les suivants
                runCatching { deviceRepository.registerDevice() }
                // Sans clé locale : tenter de la retrouver via le compte
                if (deviceRepository.getDeviceKey() == null) {
                    runCatching { authRepository.recoverDeviceKeyFromAccount() }
                }
                runCatching { deviceRepository.checkLicense() }
                // Laisse voir le spinner quelques instants même si le check a réussi
                delay(600)
            } finally {
                // Runs even if the job is cancelled, so the spinner never stays on.
                _verificationEnCours.value = false
            }
        }
    }

    /** Mettre à jour la clé de device */
    fun updateDeviceKey(newKey: String) {
        deviceRepository.updateDeviceKey(newKey)
        // This check is launched separately, so it is not tracked by retryJob.
        checkLicense()
    }
}
