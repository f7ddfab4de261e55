/*
 * Keeps app settings in a Preferences DataStore and exposes each one as a Flow, with a suspending
 * setter that writes through DataStore.edit. A second "session" DataStore holds only the active
 * user profile id. OpenSubtitles and Trakt values are stored under a base key plus that id: reads
 * combine the id flow with the settings data, and writes read the id once with first() before
 * editing. Hidden and locked category sets are stored as JSON strings built by encode and parsed
 * by decode, which also accepts pipe-separated text. Most reads are handed to separate Flow
 * classes that get this repository, which is why the keys and codecs are internal.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.model.StreamType

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class SettingsRepository @Inject constructor(
    @Named("settings") private val dataStore: DataStore<Preferences>,
    @Named("session") private val sessionDataStore: DataStore<Preferences>,
) {

    private val gson = Gson()
    /**
     * There is no replay, so a collector that subscribes after a signal never sees it. The
     * one-slot buffer lets the non-suspending tryEmit succeed while a single signal is still
     * waiting for a slow collector.
     */
    private val _cacheVide = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val cacheVide: SharedFlow<Unit> = _cacheVide

    /**
     * Callable from non-suspending code. The Boolean returned by tryEmit is ignored, so an emit
     * that finds the buffer full leaves no trace.
     */
    fun signaleCacheVide() { _cacheVide.tryEmit(Unit) }

    /**
     * Read from sessionDataStore, not from the settings store, both here and in every setter that
     * scopes by profile.
     */
    internal val activeUserProfileIdKey = stringPreferencesKey("active_user_profile_id")

    /**
     * Declared after activeUserProfileIdKey, so that key is already initialized when this partly
     * built repository is handed to ActiveUserProfileIdFlow.
     */
    private val activeUserProfileId: Flow<String?> = ActiveUserProfileIdFlow(sessionDataStore.data, this)

    /**
     * A null or blank pid gives the bare base key. Otherwise the id is appended: base "trakt_user"
     * with pid "p1" gives "trakt_user_p1".
     */
    internal fun scoped(base: String, pid: String?): Preferences.Key<String> =
        stringPreferencesKey(if (pid.isNullOrBlank()) base else "${base}_$pid")

    // Profile-scoped value first, then the unscoped one; blank values count as missing.
    private fun readScoped(prefs: Preferences, base: String, pid: String?): String? =
        (if (!pid.isNullOrBlank()) prefs[scoped(base, pid)] ?: prefs[stringPreferencesKey(base)]
        else prefs[stringPreferencesKey(base)])
            .nonBlankOrNull()

    /**
     * combine emits only after both sources have produced a value, and then again whenever either
     * one changes. Switching profile therefore re-reads the value for the new id without any new
     * write.
     */
    private fun scopedFlow(base: String): Flow<String?> =
        combine(activeUserProfileId, dataStore.data) { pid, prefs -> readScoped(prefs, base, pid) }

    /**
     * These keys are internal rather than private so the separate Flow classes, which receive this
     * repository, can read them.
     */
    internal val warmupKey = booleanPreferencesKey("initial_warmup_done")
    internal val languageChosenKey = booleanPreferencesKey("language_chosen")
    internal val firstLaunchPromptDoneKey = booleanPreferencesKey("first_launch_prompt_done")
    internal val legacyMigrationDoneKey = booleanPreferencesKey("legacy_migration_done")
    internal val pipEnabledKey = booleanPreferencesKey("pip_enabled")
    internal val backgroundAudioEnabledKey = booleanPreferencesKey("background_audio_enabled")
    internal val bufferSizeModeKey = intPreferencesKey("buffer_size_mode")
    private val bufferSizeKey = intPreferencesKey("buffer_size")
    internal val decoderModeKey = intPreferencesKey("decoder_mode")
    internal val audioSoftwareDecodingKey = booleanPreferencesKey("audio_software_decoding")
    internal val guideTabEnabledKey = booleanPreferencesKey("sidebar_guide_tab")
    internal val sidebarExpandKey = booleanPreferencesKey("sidebar_expand")
    internal val decoderModeLiveKey = intPreferencesKey("decoder_mode_live")
    internal val decoderModeMoviesKey = intPreferencesKey("decoder_mode_movies")
    internal val decoderModeSeriesKey = intPreferencesKey("decoder_mode_series")
    internal val seekStepSecondsKey = intPreferencesKey("seek_step_seconds")
    internal val subtitleSizeKey = intPreferencesKey("subtitle_size_sp")
    internal val subtitleColorKey = intPreferencesKey("subtitle_color_argb")
    internal val dnsServerKey = stringPreferencesKey("dns_server")
    internal val appLanguageKey = stringPreferencesKey("app_language")
    internal val defaultLaunchPageKey = stringPreferencesKey("default_launch_page")
    internal val osTokenKey = stringPreferencesKey("opensubtitles_token")
    internal val osUserKey = stringPreferencesKey("opensubtitles_user")
    internal val traktAccessKey = stringPreferencesKey("trakt_access_token")
    internal val traktRefreshKey = stringPreferencesKey("trakt_refresh_token")
    internal val traktCreatedKey = stringPreferencesKey("trakt_created_at")
    internal val traktUserKey = stringPreferencesKey("trakt_user")
    /**
     * This key is not scoped by profile, so one scrobble switch applies to every profile.
     */
    private val traktScrobbleKey = booleanPreferencesKey("trakt_scrobble_enabled")

    /**
     * Each call builds a new ParentalPinFlow over the settings data for the key that matches the
     * profile.
     */
    fun parentalPin(profileId: String? = null): Flow<String?> {
        val key = parentalPinKey(profileId)
        return ParentalPinFlow(dataStore.data, key)
    }

    /**
     * The scoping rule here differs from scoped(): any non-null id is appended, even a blank one.
     * So "" gives "parental_pin_", and only null falls back to the shared "parental_pin".
     */
    private fun parentalPinKey(profileId: String? = null): Preferences.Key<String> =
        stringPreferencesKey(if (profileId != null) "parental_pin_$profileId" else "parental_pin")

    /**
     * Passing a null profileId writes the shared pin rather than a per-profile one.
     */
    suspend fun setParentalPin(profileId: String?, pin: String) {
        val key = parentalPinKey(profileId)
        dataStore.edit { setParentalPinEdit(it, pin, key) }
    }

    fun openSubtitlesToken(): Flow<String?> = scopedFlow("opensubtitles_token")
    fun openSubtitlesUser(): Flow<String?> = scopedFlow("opensubtitles_user")
    /**
     * The profile id is read once, before the edit. If the active profile changes between that
     * read and the edit, the values go to the profile that was active at the read.
     */
    suspend fun setOpenSubtitlesAuth(token: String?, user: String?) {
        val pid = sessionDataStore.data.first()[activeUserProfileIdKey]
        dataStore.edit { setOpenSubtitlesAuthEdit(it, token, pid, user) }
    }

    fun traktAccessToken(): Flow<String?> = scopedFlow("trakt_access_token")
    fun traktRefreshToken(): Flow<String?> = scopedFlow("trakt_refresh_token")
    fun traktUser(): Flow<String?> = scopedFlow("trakt_user")
    suspend fun setTraktAuth(access: String?, refresh: String?, createdAt: Long?, user: String?) {
        val pid = sessionDataStore.data.first()[activeUserProfileIdKey]
        dataStore.edit { setTraktAuthEdit(it, access, pid, refresh, createdAt, user) }
    }
    /**
     * Reads false while the key has never been written.
     */
    fun traktScrobbleEnabled(): Flow<Boolean> = dataStore.data.map { it[traktScrobbleKey] ?: false }
    suspend fun setTraktScrobbleEnabled(enabled: Boolean) {
        dataStore.edit { it[traktScrobbleKey] = enabled }
    }

    fun traktLastActivities(): Flow<String?> = scopedFlow("trakt_last_activities")
    suspend fun setTraktLastActivities(value: String) {
        val pid = sessionDataStore.data.first()[activeUserProfileIdKey]
        // A TraktLastActivitiesUpdate instance is passed as the edit transform instead of a
        // lambda. It carries the repository, the id read above and the value.
        dataStore.edit(TraktLastActivitiesUpdate(this, pid, value))
    }

    fun traktCache(): Flow<String?> = scopedFlow("trakt_cache")
    suspend fun setTraktCache(json: String) {
        val pid = sessionDataStore.data.first()[activeUserProfileIdKey]
        dataStore.edit { setTraktCacheEdit(it, pid, json) }
    }

    /**
     * The key is built from the prefix, an optional "_id" segment and the lowercased enum name.
     * For a constant named MOVIE and profile p1 this gives "locked_categories_p1_movie", and with
     * a null profile "locked_categories_movie".
     */
    private fun lockedKeyFor(type: StreamType, profileId: String?): Preferences.Key<String> =
        stringPreferencesKey("locked_categories${if (profileId != null) "_$profileId" else ""}_${type.name.lowercase()}")

    fun lockedCategories(type: StreamType, profileId: String?): Flow<Set<String>> {
        val key = lockedKeyFor(type, profileId)
        return LockedCategoriesFlow(dataStore.data, this, key)
    }

    /**
     * Reading, changing and writing back all happen inside one edit transaction, so two concurrent
     * toggles cannot overwrite each other. A missing key decodes to an empty set, and adding a
     * category that is already present changes nothing.
     */
    suspend fun setCategoryLocked(type: StreamType, profileId: String?, category: String, locked: Boolean) {
        val key = lockedKeyFor(type, profileId)
        dataStore.edit { prefs ->
            val current = decode(prefs[key].orEmpty()).toMutableSet()
            if (locked) current.add(category) else current.remove(category)
            prefs[key] = encode(current)
        }
    }

    /**
     * This is the same layout as lockedKeyFor but with the "hidden_categories" prefix, so hidden
     * and locked sets never share a key.
     */
    private fun keyFor(type: StreamType, profileId: String?): Preferences.Key<String> =
        stringPreferencesKey("hidden_categories${if (profileId != null) "_$profileId" else ""}_${type.name.lowercase()}")

    fun hiddenCategories(type: StreamType, profileId: String?): Flow<Set<String>> {
        val key = keyFor(type, profileId)
        return HiddenCategoriesFlow(dataStore.data, this, key)
    }

    suspend fun setCategoryHidden(type: StreamType, profileId: String?, category: String, hidden: Boolean) {
        val key = keyFor(type, profileId)
        dataStore.edit { prefs ->
            val current = decode(prefs[key].orEmpty()).toMutableSet()
            if (hidden) current.add(category) else current.remove(category)
            prefs[key] = encode(current)
        }
    }

    /**
     * Even an empty collection rewrites the key, so a key that was absent ends up holding "[]".
     * The removal set is turned into a Set first so that each membership check is a hash lookup.
     */
    suspend fun setCategoriesHidden(type: StreamType, profileId: String?, categories: Collection<String>, hidden: Boolean) {
        val key = keyFor(type, profileId)
        dataStore.edit { prefs ->
            val current = decode(prefs[key].orEmpty()).toMutableSet()
            if (hidden) current.addAll(categories) else current.removeAll(categories.toSet())
            prefs[key] = encode(current)
        }
    }

    /**
     * Same key layout again, with the "category_order" prefix.
     */
    private fun orderKeyFor(type: StreamType, profileId: String?): Preferences.Key<String> =
        stringPreferencesKey("category_order${if (profileId != null) "_$profileId" else ""}_${type.name.lowercase()}")

    fun categoryOrder(type: StreamType, profileId: String?): Flow<List<String>> {
        val key = orderKeyFor(type, profileId)
        return CategoryOrderFlow(dataStore.data, this, key)
    }

    /**
     * The stored form of the list is decided by setCategoryOrderEdit.
     */
    suspend fun setCategoryOrder(type: StreamType, profileId: String?, order: List<String>) {
        val key = orderKeyFor(type, profileId)
        dataStore.edit { setCategoryOrderEdit(it, key, order) }
    }

    fun initialWarmupDone(): Flow<Boolean> =
        InitialWarmupDoneFlow(dataStore.data, this)

    /**
     * Write-only flag setters like this one store the Boolean under its key as given.
     */
    suspend fun setInitialWarmupDone(done: Boolean) {
        dataStore.edit { it[warmupKey] = done }
    }

    fun languageChosen(): Flow<Boolean> =
        LanguageChosenFlow(dataStore.data, this)

    suspend fun setLanguageChosen(done: Boolean) {
        dataStore.edit { it[languageChosenKey] = done }
    }

    fun firstLaunchPromptDone(): Flow<Boolean> =
        FirstLaunchPromptDoneFlow(dataStore.data, this)

    suspend fun setFirstLaunchPromptDone(done: Boolean) {
        dataStore.edit { it[firstLaunchPromptDoneKey] = done }
    }

    fun legacyMigrationDone(): Flow<Boolean> =
        LegacyMigrationDoneFlow(dataStore.data, this)

    suspend fun setLegacyMigrationDone(done: Boolean) {
        dataStore.edit { it[legacyMigrationDoneKey] = done }
    }

    fun pipEnabled(): Flow<Boolean> =
        PipEnabledFlow(dataStore.data, this)

    suspend fun setPipEnabled(enabled: Boolean) {
        dataStore.edit { it[pipEnabledKey] = enabled }
    }

    fun sidebarExpand(): Flow<Boolean> =
        SidebarExpandFlow(dataStore.data, this)

    suspend fun setSidebarExpand(enabled: Boolean) {
        dataStore.edit { it[sidebarExpandKey] = enabled }
    }

    fun guideTabEnabled(): Flow<Boolean> =
        GuideTabEnabledFlow(dataStore.data, this)

    suspend fun setGuideTabEnabled(enabled: Boolean) {
        dataStore.edit { it[guideTabEnabledKey] = enabled }
    }

    fun backgroundAudioEnabled(): Flow<Boolean> =
        BackgroundAudioEnabledFlow(dataStore.data, this)

    suspend fun setBackgroundAudioEnabled(enabled: Boolean) {
        dataStore.edit { it[backgroundAudioEnabledKey] = enabled }
    }

    fun bufferSizeMode(): Flow<Int> =
        BufferSizeModeFlow(dataStore.data, this)

    suspend fun setBufferSizeMode(mode: Int) {
        dataStore.edit { it[bufferSizeModeKey] = mode }
    }

    /**
     * No setter for bufferSizeKey appears in this class; the value is only read, through
     * BufferSizeFlow.
     */
    fun bufferSize(): Flow<Int> =
        BufferSizeFlow(dataStore.data, this)

    fun decoderMode(): Flow<Int> =
        DecoderModeFlow(dataStore.data, this)

    suspend fun setDecoderMode(mode: Int) {
        dataStore.edit { it[decoderModeKey] = mode }
    }

    // Maps the old global decoder_mode value onto the per-content decoder modes.
    internal fun migrateLegacy(legacy: Int?): Int = when (legacy) {
        // A legacy value of 1 maps to 2. Null, 0 and any other value map to 1, so
        // decodeLegacy(null) gives 1 and decodeLegacy(1) gives 2.
        1 -> 2
        else -> 1
    }

    fun decoderModeLive(): Flow<Int> =
        DecoderModeLiveFlow(dataStore.data, this)

    suspend fun setDecoderModeLive(mode: Int) {
        dataStore.edit { it[decoderModeLiveKey] = mode }
    }

    fun decoderModeMovies(): Flow<Int> =
        DecoderModeMoviesFlow(dataStore.data, this)

    suspend fun setDecoderModeMovies(mode: Int) {
        dataStore.edit { it[decoderModeMoviesKey] = mode }
    }

    fun decoderModeSeries(): Flow<Int> =
        DecoderModeSeriesFlow(dataStore.data, this)

    suspend fun setDecoderModeSeries(mode: Int) {
        dataStore.edit { it[decoderModeSeriesKey] = mode }
    }

    fun audioSoftwareDecoding(): Flow<Boolean> =
        AudioSoftwareDecodingFlow(dataStore.data, this)

    suspend fun setAudioSoftwareDecoding(enabled: Boolean) {
        dataStore.edit { it[audioSoftwareDecodingKey] = enabled }
    }

    fun seekStepSeconds(): Flow<Int> =
        SeekStepSecondsFlow(dataStore.data, this)

    suspend fun setSeekStepSeconds(seconds: Int) {
        // Only 30 is kept as given, and any other input is stored as 10: 15 becomes 10, and 30
        // stays 30.
        dataStore.edit { it[seekStepSecondsKey] = if (seconds == 30) 30 else 10 }
    }

    fun subtitleSizeSp(): Flow<Int> =
        SubtitleSizeFlow(dataStore.data, this)

    suspend fun setSubtitleSizeSp(sp: Int) {
        // Only 14, 18, 22 and 28 are kept, and any other size is replaced by 18. For example, 16
        // becomes 18.
        dataStore.edit { it[subtitleSizeKey] = if (sp in intArrayOf(14, 18, 22, 28)) sp else 18 }
    }

    fun subtitleColor(): Flow<Int> =
        SubtitleColorFlow(dataStore.data, this)

    /**
     * Unlike the seek step and subtitle size, the color is stored without any check.
     */
    suspend fun setSubtitleColor(color: Int) {
        dataStore.edit { it[subtitleColorKey] = color }
    }

    fun dnsServer(): Flow<String> =
        DnsServerFlow(dataStore.data, this)

    suspend fun setDnsServer(server: String) {
        dataStore.edit { it[dnsServerKey] = server }
    }

    fun appLanguage(): Flow<String> =
        AppLanguageFlow(dataStore.data, this)

    suspend fun setAppLanguage(lang: String) {
        dataStore.edit { it[appLanguageKey] = lang }
    }

    /**
     * This one is a property, so a single flow is created at construction, while the other getters
     * build a new flow on every call.
     */
    val defaultLaunchPage: Flow<String> =
        DefaultLaunchPageFlow(dataStore.data, this)

    suspend fun setDefaultLaunchPage(page: String) {
        dataStore.edit { it[defaultLaunchPageKey] = page }
    }

    /**
     * These keys take a non-null id and append it without a blank check, so "" gives
     * "import_timestamp_".
     */
    internal fun importTsKey(profileId: String) = longPreferencesKey("import_timestamp_$profileId")
    internal fun importUrlKey(profileId: String) = stringPreferencesKey("import_url_$profileId")
    internal fun importEtagKey(profileId: String) = stringPreferencesKey("import_etag_$profileId")

    /**
     * first() suspends until the DataStore delivers a snapshot, then returns the value from that
     * single read.
     */
    suspend fun getLastImportTimestamp(profileId: String): Long? =
        ImportTimestampFlow(dataStore.data, this, profileId).first()

    suspend fun setLastImportTimestamp(profileId: String, ts: Long) {
        dataStore.edit { it[importTsKey(profileId)] = ts }
    }

    suspend fun getLastImportUrl(profileId: String): String? =
        ImportUrlFlow(dataStore.data, this, profileId).first()

    suspend fun setLastImportUrl(profileId: String, url: String) {
        dataStore.edit { it[importUrlKey(profileId)] = url }
    }

    suspend fun getLastImportEtag(profileId: String): String? =
        ImportEtagFlow(dataStore.data, this, profileId).first()

    /**
     * What a null etag does to the stored value is decided by setLastImportEtagEdit.
     */
    suspend fun setLastImportEtag(profileId: String, etag: String?) {
        dataStore.edit { setLastImportEtagEdit(it, etag, profileId) }
    }

    /**
     * Turns null, "" and whitespace-only strings into null, so readScoped treats a blank scoped
     * value as missing.
     */
    private fun String?.nonBlankOrNull(): String? = this?.takeIf { it.isNotBlank() }

    /**
     * Entries are trimmed, blanks are dropped and duplicates are removed before the set becomes a
     * JSON array. The set {" a ", "a", ""} is stored as ["a"].
     */
    private fun encode(set: Set<String>): String {
        val cleaned = set.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        return gson.toJson(cleaned)
    }

    // JSON array first, falling back to the older pipe-separated format.
    internal fun decode(raw: String): Set<String> {
        // Empty or whitespace-only input returns an empty set without trying to parse it.
        if (raw.isBlank()) return emptySet()
        return runCatching {
            // The Type from DecodeParsedType is passed to Gson so that fromJson knows it is
            // building a List of Strings.
            val type = DecodeParsedType().type
            // orEmpty turns a null parse result into an empty list before it is cleaned.
            gson.fromJson<List<String>>(raw, type).orEmpty()
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .toSet()
        }.getOrElse {
            // Any exception from parsing lands here, and the raw text is split on "|". For
            // example, "a| b|" gives {a, b}, and text that is not a JSON array gives a one-element
            // set.
            raw.split("|")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .toSet()
        }
    }

    /**
     * Unlike encode, this keeps the input order, and for duplicates the first one wins: ["b", "a",
     * "b"] becomes ["b", "a"].
     */
    internal fun encodeList(list: List<String>): String {
        val cleaned = list.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        return gson.toJson(cleaned)
    }

    /**
     * This works like decode but returns an ordered list, using distinct to keep the first
     * occurrence of each entry. Blank input, a null parse result and the pipe fallback are handled
     * as they are in decode.
     */
    internal fun decodeList(raw: String): List<String> {
        if (raw.isBlank()) return emptyList()
        return runCatching {
            val type = DecodeListParsedType().type
            gson.fromJson<List<String>>(raw, type).orEmpty()
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
        }.getOrElse {
            raw.split("|")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
        }
    }

}
