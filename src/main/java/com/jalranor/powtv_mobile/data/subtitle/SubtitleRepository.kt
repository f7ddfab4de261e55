/*
 * Wraps the OpenSubtitles service for login, subtitle search and subtitle download. Each remote
 * step runs on the IO dispatcher inside runCatching, so failures come back as a failed Result
 * rather than as a thrown exception. Authentication state lives in SettingsRepository: login
 * stores the token and username there, logout clears both, and download falls back to the stored
 * token when none is passed. Download first asks the API for a link, then fetches the bytes with
 * the injected OkHttp client and writes them to an .srt file in the cache.
 */
package com.jalranor.powtv_mobile.data.subtitle

import android.content.Context
import android.net.Uri
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class SubtitleRepository @Inject constructor(
    private val api: OpenSubtitlesApiService,
    @ApplicationContext private val context: Context,
    @Named("standard") private val httpClient: OkHttpClient,
    private val settingsRepository: SettingsRepository
) {
    private val apiKey = "YOUR_OPENSUBTITLES_API_KEY"
    /**
     * Sent on every API call and also as the User-Agent header of the raw file download.
     */
    private val userAgent = "POWTV v1.0"

    /**
     * Mirrors the blank-key check that login, search and download each perform before any network
     * call.
     */
    fun isConfigured(): Boolean = apiKey.isNotBlank()

    fun connectedUser(): Flow<String?> = settingsRepository.openSubtitlesUser()

    /**
     * The username is trimmed before it is sent and stored, while the password is sent as given.
     * On success the Result holds the trimmed name. A null or blank token fails with
     * ERR_INVALID_CREDENTIALS, and nothing is stored.
     */
    suspend fun login(username: String, password: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            if (apiKey.isBlank()) error(ERR_MISSING_API_KEY)
            val cleaned = username.trim()
            val response = api.login(apiKey, userAgent, OsLoginRequest(cleaned, password))
            val token = response.token?.takeIf { it.isNotBlank() } ?: error(ERR_INVALID_CREDENTIALS)
            settingsRepository.setOpenSubtitlesAuth(token, cleaned)
            cleaned
        }
    }

    /**
     * Passes null for both the token and the username in a single call.
     */
    suspend fun logout() {
        settingsRepository.setOpenSubtitlesAuth(null, null)
    }

    suspend fun search(
        tmdbId: Int?,
        imdbId: String?,
        query: String?,
        languages: List<String>,
        isEpisode: Boolean,
        season: Int? = null,
        episode: Int? = null,
        authToken: String? = null
    ): Result<List<SubtitleOption>> = withContext(Dispatchers.IO) {
        runCatching {
            if (apiKey.isBlank()) error(ERR_MISSING_API_KEY)
            val languageParam = languages.joinToString(",")
            // La requete texte n'est transmise qu'en l'absence d'identifiant TMDB et IMDb.
            val fileNameParam = query.takeIf { !it.isNullOrBlank() && tmdbId == null && imdbId == null }
            val response = api.searchSubtitles(
                apiKey = apiKey,
                userAgent = userAgent,
                languages = languageParam,
                tmdbId = tmdbId,
                imdbId = imdbId,
                query = fileNameParam,
                type = if (isEpisode) "episode" else "movie",
                season = season,
                episode = episode
            )
            // Results without attributes, or without any file that has a fileId, are dropped.
            // Language "en" becomes "EN", and a missing language becomes "?". A blank release
            // falls back to the first file's name, even if that file lacks an id, and then to
            // "Sous-titre".
            response.data.mapNotNull { item ->
                val attrs = item.attributes ?: return@mapNotNull null
                val file = attrs.files.firstOrNull { it.fileId != null } ?: return@mapNotNull null
                val fileId = file.fileId ?: return@mapNotNull null
                SubtitleOption(
                    fileId = fileId,
                    language = attrs.language?.uppercase() ?: "?",
                    release = attrs.release?.takeIf { it.isNotBlank() }
                        ?: attrs.files.firstOrNull()?.fileName
                        ?: "Sous-titre",
                    downloadCount = attrs.downloadCount ?: 0,
                    hearingImpaired = attrs.hearingImpaired ?: false,
                    aiTranslated = attrs.aiTranslated ?: false
                )
            }
        }
    }

    suspend fun download(fileId: Long, authToken: String? = null): Result<Uri> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (apiKey.isBlank()) error(ERR_MISSING_API_KEY)
                // On utilise le jeton fourni ou, a defaut, le jeton persiste.
                val token = authToken ?: settingsRepository.openSubtitlesToken().first()
                // A null or blank token means no Authorization header is sent.
                val authHeader = token?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }
                val download = api.requestDownload(apiKey, userAgent, authHeader, OsDownloadRequest(fileId))
                val link = download.link?.takeIf { it.isNotBlank() } ?: error(ERR_LINK_UNAVAILABLE)

                val request = Request.Builder()
                    .url(link)
                    .header("User-Agent", userAgent)
                    .build()
                // use closes the response. A 404 fails with the message "download_failed:404", and
                // a null body fails with ERR_EMPTY_RESPONSE.
                val bytes = httpClient.newCall(request).execute().use { resp ->
                    if (!resp.isSuccessful) error("$ERR_DOWNLOAD_FAILED_PREFIX${resp.code}")
                    resp.body?.bytes() ?: error(ERR_EMPTY_RESPONSE)
                }
                // Nom de fichier derive de l'identifiant OpenSubtitles, dans le cache.
                val dir = File(context.cacheDir, "subtitles").apply { mkdirs() }
                // For example, fileId 123 maps to subtitles/os_123.srt. Downloading the same id
                // again overwrites the file, whatever format the bytes are in.
                val out = File(dir, "os_$fileId.srt")
                out.writeBytes(bytes)
                Uri.fromFile(out)
            }
        }

    /**
     * These strings are the messages of the IllegalStateException thrown by error(), so callers
     * can match on exception.message.
     */
    companion object {
        const val ERR_MISSING_API_KEY = "missing_api_key"
        const val ERR_INVALID_CREDENTIALS = "invalid_credentials"
        const val ERR_LINK_UNAVAILABLE = "link_unavailable"
        const val ERR_EMPTY_RESPONSE = "empty_response"
        const val ERR_DOWNLOAD_FAILED_PREFIX = "download_failed:"
    }
}
