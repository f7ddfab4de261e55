/*
 * Runs the device pairing flow. start() reads the device key and asks the backend for a pairing
 * code, then polls the pairing status every 3 seconds for up to 280 seconds, publishing each phase
 * through state. On approval, finaliser adopts the returned tokens as the session, then pulls
 * account profiles and playlists, and failures in those two steps are ignored. start(), cancel()
 * and onCleared each cancel the running job, so at most one polling loop writes state.
 * Cancellation exceptions are rethrown from runCatching, so a cancel stops the coroutine instead
 * of counting as a failed request.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.model.PairStartRequest
import com.jalranor.powtv_mobile.data.model.PairStatusRequest
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ─── PairingViewModel ─────────────────────────────────────────────────────────

@HiltViewModel
class PairingViewModel @Inject constructor(
    private val supabaseService: SupabaseService,
    private val deviceRepository: DeviceRepository,
    private val authRepository: AuthRepository,
    private val userProfileRepository: UserProfileRepository,
    private val supabasePlaylistRepository: SupabasePlaylistRepository
) : ViewModel() {

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Holds the running pairing coroutine. It is null before the first start() and after cancel().
     */
    private var job: Job? = null

    private companion object {
        const val INTERVALLE_MS = 3_000L
        /**
         * With 3-second steps the countdown goes 280, 277, … 1, -2, so the loop sends at most 94
         * status requests.
         */
        const val TOTAL_SECONDES = 280
    }

    fun pairUrl(code: String) = "https://tv-pairing.example/pair?code=$code"

    fun start() {
        // Cancelling the earlier run keeps two loops from writing state at the same time.
        job?.cancel()
        job = viewModelScope.launch {
            _state.value = State.Starting
            val macAddress = deviceRepository.getMacAddress()
            val deviceKey = deviceRepository.getDeviceKey()
            // Without a device key no request is sent, and the flow ends at once with an error.
            if (deviceKey.isNullOrBlank()) {
                _state.value = State.Error("device_not_registered")
                return@launch
            }

            // 1. Demander un code d'appairage
            val code = runCatching {
                val response = supabaseService.pairStart(PairStartRequest(macAddress, deviceKey))
                val body = response.body()
                // A failed HTTP status, a missing body or a blank code all become null, which ends
                // in "start_failed".
                if (response.isSuccessful && body != null && !body.deviceCode.isNullOrBlank()) {
                    body.deviceCode
                } else null
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()

            if (code == null) {
                _state.value = State.Error("start_failed")
                return@launch
            }

            // 2. Polling
            var secondesRestantes = TOTAL_SECONDES
            _state.value = State.Waiting(code, secondesRestantes)

            // isActive lets a cancelled job leave the loop before the next request.
            while (isActive && secondesRestantes > 0) {
                delay(INTERVALLE_MS)
                secondesRestantes -= (INTERVALLE_MS / 1000).toInt()

                val statut = runCatching {
                    supabaseService.pairStatus(PairStatusRequest(macAddress, deviceKey, code)).body()
                }.onFailure { if (it is CancellationException) throw it }.getOrNull()

                // A null status means the request failed or returned no body. It falls to the else
                // branch, so a passing network error only costs one poll.
                when (statut?.status) {
                    "approved" -> {
                        val access = statut?.accessToken
                        if (!access.isNullOrBlank()) {
                            finaliser(access, statut?.refreshToken)
                        } else {
                            // An approval that carries no access token is reported as Expired, not
                            // as an error.
                            _state.value = State.Expired
                        }
                        return@launch
                    }
                    "expired" -> {
                        _state.value = State.Expired
                        return@launch
                    }
                    else -> {
                        // On the last pass the counter is -2, so coerceAtLeast shows 0.
                        _state.value = State.Waiting(code, secondesRestantes.coerceAtLeast(0))
                    }
                }
            }

            // This is reached when the countdown runs out. The isActive check stops a cancelled
            // job from replacing the Idle state that cancel() set.
            if (isActive) { _state.value = State.Expired }
        }
    }

    private suspend fun finaliser(accessToken: String, refreshToken: String?) {
        // If the tokens cannot be adopted, the profile and playlist sync is skipped.
        val result = authRepository.adoptPairedSession(accessToken, refreshToken)
        if (result.isFailure) {
            _state.value = State.Error("invalid_token")
            return
        }
        // Rapatrier les données du compte (non critique)
        runCatching { userProfileRepository.claimProfilesForAccount() }
        runCatching { supabasePlaylistRepository.syncPlaylists() }
        _state.value = State.Approved
    }

    /**
     * Unlike start(), this resets the UI to Idle right away.
     */
    fun cancel() {
        job?.cancel()
        job = null
        _state.value = State.Idle
    }

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
    }

    sealed class State {
        object Idle     : State()
        object Starting : State()
        data class Waiting(val code: String, val secondesRestantes: Int) : State()
        object Expired  : State()
        object Approved : State()
        data class Error(val message: String) : State()
    }
}
