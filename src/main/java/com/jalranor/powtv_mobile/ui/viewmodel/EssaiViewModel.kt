package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.device.DeviceRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class EssaiViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
) : ViewModel() {

    // Jours d'essai restants, recalculés à chaque mise à jour de la licence.
    val joursRestants: StateFlow<Int?> = deviceRepository.licence
        .map { deviceRepository.joursEssaiRestants() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), deviceRepository.joursEssaiRestants())

    /**
     * Set once in init and lowered only by rappelVu; a later licence change does not raise it
     * again.
     */
    private val _rappelInsistant = MutableStateFlow(false)
    val rappelInsistant: StateFlow<Boolean> = _rappelInsistant.asStateFlow()

    init {
        // Rappel insistant à partir de J-2 : au plus une fois par jour.
        val j = deviceRepository.joursEssaiRestants()
        // Null means no trial count, so no reminder; the test also holds for zero or negative
        // days.
        _rappelInsistant.value = j != null && j <= 2 && !deviceRepository.rappelEssaiDejaVuAujourdHui()
    }

    /** Appelé quand l'utilisateur a vu/fermé le rappel insistant : ne sera plus redemandé aujourd'hui. */
    fun rappelVu() {
        // Keeps a reminder that was never raised from being recorded as seen today.
        if (!_rappelInsistant.value) return
        deviceRepository.noteRappelEssaiVu()
        _rappelInsistant.value = false
    }
}
