package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.AppLanguages

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class LanguageSelectViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /** Persists that a language has been explicitly chosen and switches the app locale to [tag]. */
    fun confirm(tag: String) {
        viewModelScope.launch {
            // Persisted first: the locale is applied only after this call returns, so if it
            // throws, the language stays unchanged.
            settingsRepository.setLanguageChosen(true)
            AppLanguages.apply(tag)
        }
    }
}
