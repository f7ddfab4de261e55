package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.session.LoginType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shows the item with this localId and clears its seasons and episodes. Picks the Xtream
 * credentials to use, then starts the alternate-source and metadata loads. An unknown id returns
 * with all state untouched.
 */
internal suspend fun DetailsViewModel.selectSource(scope: CoroutineScope, localId: Int) {

        val item = repository.getItem(localId) ?: return

        _item.value = item

        _seasons.value = emptyList()

        _episodes.value = emptyList()

        _allEpisodes.value = emptyList()

        _selectedSeason.value = null



        // Only attribute Xtream credentials when this item really belongs to

        // the active profile. Otherwise the in-memory session is from another

        // source.

        val activeProfile = sessionRepository.activeProfile.first()

        val activeId = activeProfile?.id

        // An empty profileId counts as the active profile's item.
        val belongsToActive = item.profileId.isEmpty() || item.profileId == activeId



        val localBaseUrl: String?

        val localUsername: String?

        val localPassword: String?

        if (belongsToActive) {

            val session = sessionRepository.session.first()

            if (session != null && session.loginType == LoginType.XTREAM) {

                localBaseUrl = session.baseUrl

                localUsername = session.username

                localPassword = session.password

            } else {

                localBaseUrl = null

                localUsername = null

                localPassword = null

            }

        } else {

            // Item lives on a different profile — use that profile's own

            // Xtream credentials instead of the active one.

            val allProfiles = sessionRepository.profiles.first()

            val owner = allProfiles.firstOrNull { it.id == item.profileId }

            // A blank base URL means this profile has no Xtream credentials.
            if (owner != null && !owner.xtreamBaseUrl.isNullOrBlank()) {

                localBaseUrl = owner.xtreamBaseUrl

                localUsername = owner.xtreamUsername

                localPassword = owner.xtreamPassword

            } else {

                // Owner profile isn't Xtream (or is missing) → treat as M3U.

                localBaseUrl = null

                localUsername = null

                localPassword = null

            }

        }

        // These must be set before the launches below, which read them.
        sessionBaseUrl = localBaseUrl

        sessionUsername = localUsername

        sessionPassword = localPassword



        // Probe alternate sources alongside the metadata load.

        scope.launch { AlternatesRefresher(this@selectSource, item).execute() }



        scope.launch {

            var currentItem = item

            val tmdbJob = launch { TmdbLoader(this@selectSource) { currentItem }.execute() }

            // Read once, so the blank checks and the request use the same values.
            val xtreamBase = sessionBaseUrl

            val xtreamUser = sessionUsername

            val xtreamPass = sessionPassword

            if (!xtreamBase.isNullOrBlank() && !xtreamUser.isNullOrBlank() && !xtreamPass.isNullOrBlank()) {

                val url = formatUrl(xtreamBase) + "player_api.php"

                loadXtreamExtras(url, xtreamUser, xtreamPass, currentItem)

                // Takes whatever item the extras left in _item, falling back to the one loaded
                // here.
                currentItem = _item.value ?: currentItem

            }

            // The first TMDB attempt must finish before its artwork is checked for a retry.
            tmdbJob.join()



            // If no TMDB artwork landed and the Xtream extras changed the title

            // or release date, retry TMDB once with the enriched item.

            if (_tmdbPosterUrl.value == null && _tmdbBackdropUrl.value == null &&

                (currentItem.name != item.name || currentItem.releaseDate != item.releaseDate)) {

                loadTmdb(currentItem)

            }

        }

    }
