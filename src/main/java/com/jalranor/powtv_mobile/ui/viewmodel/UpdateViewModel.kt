/*
 * Holds the state of the update prompt for the UI. checkForUpdate asks the repository and
 * publishes the response only when it offers an update with a download URL. startUpdate downloads
 * that URL and sets isDownloading until the downloader's callback clears it and dismisses the
 * prompt. dismissUpdate never clears a mandatory update. syncPlaylists is a separate launch that
 * shares no state with the update flow.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.CheckUpdateResponse
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.update.UpdateDownloader
import com.jalranor.powtv_mobile.data.update.UpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val updateRepository: UpdateRepository,
    private val updateDownloader: UpdateDownloader,
    private val supabasePlaylistRepository: SupabasePlaylistRepository
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<CheckUpdateResponse?>(null)
    val updateInfo: StateFlow<CheckUpdateResponse?> = _updateInfo.asStateFlow()

    private val _isDownloading = MutableStateFlow(false)
    val isDownloading: StateFlow<Boolean> = _isDownloading.asStateFlow()

    fun checkForUpdate() {
        viewModelScope.launch {
            val response = updateRepository.checkForUpdate()
            // A null response, no update or a blank URL leaves the current value as it is, so a
            // prompt already shown is not cleared here.
            if (response?.updateAvailable == true && !response.downloadUrl.isNullOrBlank()) {
                _updateInfo.value = response
            }
        }
    }

    fun startUpdate() {
        // Does nothing until checkForUpdate has published a response.
        val url = _updateInfo.value?.downloadUrl ?: return
        _isDownloading.value = true
        updateDownloader.downloadAndInstall(url) {
            _isDownloading.value = false
            // If mustUpdate is true, this call leaves the prompt in place after the download
            // finishes.
            dismissUpdate()
        }
    }

    fun dismissUpdate() {
        if (_updateInfo.value?.mustUpdate == true) return
        _updateInfo.value = null
    }

    fun syncPlaylists() {
        viewModelScope.launch {
            supabasePlaylistRepository.syncPlaylists()
        }
    }
}
