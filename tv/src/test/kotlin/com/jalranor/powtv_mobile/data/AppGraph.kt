package com.jalranor.powtv_mobile.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.api.TmdbApiService
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.repository.PlaylistMatcher
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncManager
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The app's singletons built with the constructors of the committed Dagger component, over an
 * in-memory Room, DataStores in a temporary folder and [server] as every remote (Supabase, TMDB,
 * the Xtream/M3U server). [route] answers each request; unrouted ones get a 404.
 */
class AppGraph {
    val server = MockWebServer()
    @Volatile var route: (RecordedRequest) -> MockResponse? = { null }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = route(request) ?: MockResponse().setResponseCode(404)
        }
        server.start()
    }

    val context: Context = ApplicationProvider.getApplicationContext()
    private val dir: File = Files.createTempDirectory("stores").toFile()
    private fun store(name: String) = PreferenceDataStoreFactory.create { File(dir, "$name.preferences_pb") }
    val settingsStore = store("settings")
    val sessionStore = store("session")
    val playbackStore = store("playback")
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    val settings = SettingsRepository(settingsStore, sessionStore)
    val gson = NetworkModule.provideGson()
    private val dns = ResolveurDns(settings)
    val okHttp = NetworkModule.provideOkHttpClient(context, dns)
    val media = NetworkModule.provideMediaOkHttpClient(dns)
    private fun retrofit() = NetworkModule.provideRetrofit(gson, okHttp).baseUrl(server.url("/")).build()
    val supabase: SupabaseService = retrofit().create(SupabaseService::class.java)
    val xtream = NetworkModule.provideXtreamApiService(NetworkModule.provideRetrofit(gson, okHttp))

    val session = SessionRepository(sessionStore)
    val device = DeviceRepository(supabase, context)
    val syncManager = PlaylistSyncManager(xtream, okHttp, media, db, db.playlistDao(), gson, settings, session, context)
    val playlists = PlaylistRepository(
        xtream, okHttp, media, db.playlistDao(), db, gson, settings, session, syncManager, PlaylistMatcher(),
        playbackStore, sessionStore, context,
    )
    val userProfiles by lazy { UserProfileRepository(sessionStore, supabase, device, session) }
    val auth by lazy { AuthRepository(supabase, device, userProfiles, context) }
    val cloud by lazy { SupabasePlaylistRepository(supabase, device, auth, session, playlists, sessionStore) }
    val tmdb by lazy { TmdbRepository(retrofit().create(TmdbApiService::class.java), store("tmdb_cache"), context) }

    /** Requests received since the last call, in order. */
    fun requests(): List<RecordedRequest> =
        generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }.toList()

    fun close() {
        server.shutdown()
        db.close()
    }
}

fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
