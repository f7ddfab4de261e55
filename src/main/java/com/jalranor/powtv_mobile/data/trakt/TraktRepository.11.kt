package com.jalranor.powtv_mobile.data.trakt

import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    internal val settingsRepository: SettingsRepository,
    @Named("traktClientId") internal val clientId: String,
    @Named("traktClientSecret") private val clientSecret: String,
) {

    companion object {
    }

    /**
     * Serializes refreshes so concurrent callers send one refresh request at a time.
     */
    private val refreshMutex = Mutex()

    /**
     * Refresh the access token. Returns the new token, or null if no refresh token
     * is available or the refresh failed. A non-null result means a retry with the
     * returned token may succeed.
     */
    private suspend fun refreshAccessToken(staleToken: String? = null): String? = refreshMutex.withLock {
        // Already refreshed by another concurrent call?
        val current = settingsRepository.traktAccessToken().first()?.takeIf { it.isNotBlank() }
        // A caller that waited on the mutex while another refreshed sees a token different from
        // the one it failed with, and reuses it instead of refreshing again. Without staleToken
        // this check is skipped and a refresh always runs.
        if (staleToken != null && current != null && current != staleToken) return@withLock current

        val refresh = settingsRepository.traktRefreshToken().first()
        if (refresh.isNullOrBlank()) return@withLock null

        // Network exceptions yield null without touching stored auth, like a 5xx response.
        val response = runCatching {
            api.refreshToken(
                TraktRefreshRequest(
                    refreshToken = refresh,
                    clientId = clientId,
                    clientSecret = clientSecret,
                ),
            )
        }.getOrNull() ?: return@withLock null

        if (!response.isSuccessful) {
            // Clear auth only when Trakt rejects the refresh request with a client error.
            // A server failure (5xx) must not wipe a still-valid session.
            if (response.code() in 400..499) {
                settingsRepository.setTraktAuth(null, null, null, null)
            }
            return@withLock null
        }

        val token = response.body() ?: return@withLock null
        // A missing or blank access token counts as failure and leaves stored auth unchanged.
        val newAccess = token.accessToken?.takeIf { it.isNotBlank() } ?: return@withLock null
        // The stored user is read back so it survives the rewrite of the other three auth fields.
        val user = settingsRepository.traktUser().first()
        settingsRepository.setTraktAuth(newAccess, token.refreshToken, token.createdAt, user)
        newAccess
    }

    /** Snapshot of the four Trakt `activities` timestamps we care about. */
    private data class ActivityStamps(
        val all: String? = null,
        val watched: String? = null,
        val watchlist: String? = null,
        val rated: String? = null,
    )

    /** A season and episode number pair. */
    data class EpisodeKey(val season: Int, val number: Int)

    /** One in-progress resume item. */
    data class ResumeItem(
        val isMovie: Boolean,
        val tmdbId: Int,
        val season: Int?,
        val episode: Int?,
        val progress: Double,
    )

    /** Trakt-side stats for the selected show/movie. */
    data class TitleStats(
        val communityRating: Double?,
        val communityVotes: Int?,
        val watchers: Int?,
        val likes: Int?,
        /** The Trakt user's own rating for this title, when rated. */
        val userRating: Int?,
        /** Times the Trakt user has watched this title (0 = never). */
        val userWatchCount: Int,
    )
}
