package com.jalranor.powtv_mobile.tv

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.activity.compose.setContent
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * The TV browse screens' view models over the app module's [AppGraph] (the constructors of the
 * committed Dagger component, an in-memory Room, temporary DataStores), whose server answers as an
 * Xtream server for the account u / p with the catalogue below (two live channels, three movies in
 * two categories, two series), and 404 for TMDB, Trakt and the rest.
 */
class TvGraph {
    private val graph = AppGraph()

    init {
        // A TV: the view models read FEATURE_LEANBACK (the series and movies ones keep one catalogue snapshot).
        org.robolectric.Shadows.shadowOf(graph.context.packageManager)
            .setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true)
        graph.route = ::xtream
    }

    val base: String = graph.server.url("/").toString().trimEnd('/')
    private val context: Context = graph.context
    private val playlists = graph.playlists
    private val session = graph.session
    private val settings = graph.settings
    private val playback = PlaybackRepository(graph.playbackStore, graph.sessionStore, session)
    private val trakt = TraktRepository(
        NetworkModule.provideTraktApiService(NetworkModule.provideRetrofit(graph.gson, graph.okHttp)), settings,
        TraktOutboxRepository(context),
    )
    private val epg = EpgRepository(session, graph.db, graph.db.epgDao(), context, ResolveurDns(settings))
    private val app = context as Application

    fun homeViewModel() = HomeViewModel(context, playlists, graph.tmdb, playback, settings, session, epg, trakt, graph.userProfiles)
    fun moviesViewModel() = MoviesViewModel(playlists, settings, session, playback, trakt, app)
    fun seriesViewModel() = SeriesViewModel(playlists, settings, session, playback, trakt, app)
    fun searchViewModel() = SearchViewModel(playlists, settings, session)
    fun detailsViewModel(localId: Int, type: String) = DetailsViewModel(
        SavedStateHandle(mapOf("id" to localId.toString(), "type" to type)),
        playlists, session, graph.tmdb, playback, trakt, DownloadRepository(context),
    )

    /** Logs in to the Xtream server as profile "x1" and waits for the whole catalogue to be imported. */
    fun importCatalogue() = runBlocking {
        playlists.loginXtream("$base/", "u", "p", "x1").getOrThrow()
        session.addProfile(
            Profile(id = "x1", name = "X", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p")
        )
        playlists.attendreImportDeFond("x1")
    }

    /** The imported item named [name]. */
    fun item(name: String) = runBlocking { graph.db.playlistDao().getAllItems("x1").single { it.name == name } }

    private fun xtream(r: RecordedRequest): MockResponse? {
        val url = r.requestUrl!!
        if (url.encodedPath != "/player_api.php") return null
        if (url.queryParameter("username") != "u" || url.queryParameter("password") != "p") {
            return MockResponse().setResponseCode(401)
        }
        return when (url.queryParameter("action")) {
            null -> json("""{"user_info":{"status":"Active","exp_date":"4102444800","max_connections":"2"}}""")
            "get_live_categories" -> json("""[{"category_id":"1","category_name":"News"}]""")
            "get_vod_categories" -> json("""[{"category_id":"2","category_name":"Action"},{"category_id":"4","category_name":"Comedy"}]""")
            "get_series_categories" -> json("""[{"category_id":"3","category_name":"Drama"},{"category_id":"5","category_name":"Crime"}]""")
            "get_live_streams" -> json(
                """[{"num":1,"name":"News 24","stream_type":"live","stream_id":"11","category_id":"1"},
                   {"num":2,"name":"Info Live","stream_type":"live","stream_id":"12","category_id":"1"}]"""
            )
            "get_vod_streams" -> json(
                """[{"name":"The Film","stream_type":"movie","stream_id":21,"category_id":"2","container_extension":"mkv","added":"1700000300"},
                   {"name":"Fast Chase","stream_type":"movie","stream_id":22,"category_id":"2","container_extension":"mp4","added":"1700000200"},
                   {"name":"Laugh Out","stream_type":"movie","stream_id":23,"category_id":"4","container_extension":"mp4","added":"1700000100"}]"""
            )
            "get_series" -> json(
                """[{"name":"The Show","series_id":31,"category_id":"3","last_modified":"1700000300"},
                   {"name":"Night Case","series_id":32,"category_id":"5","last_modified":"1700000200"}]"""
            )
            "get_series_info" -> json(
                """{"info":{"name":"The Show"},"episodes":{"1":[
                     {"id":"311","episode_num":1,"title":"Pilot","container_extension":"mkv","season":1},
                     {"id":"312","episode_num":2,"title":"Second","container_extension":"mkv","season":1}],
                   "2":[{"id":"321","episode_num":1,"title":"Return","container_extension":"mkv","season":2}]}}"""
            )
            else -> null
        }
    }

    fun close() = graph.close()
}

/** Shows [content] in an activity, in the TV theme. */
fun showOnTv(content: @androidx.compose.runtime.Composable () -> Unit) {
    // Robolectric answers a vsync request at once, so a frame callback that posts the next one (a Popup polls its
    // anchor every frame) would run forever within one idle; a frame delay gives such loops a frame a time.
    org.robolectric.shadows.ShadowChoreographer.setPostFrameCallbackDelay(16)
    val activity = org.robolectric.Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
    activity.setContent { com.jalranor.powtv_mobile.tv.ui.theme.TvTheme { content() } }
}
