package com.jalranor.powtv_mobile.ui.screens

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.epg.EpgProgramEntity
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ResolveurDns
import com.jalranor.powtv_mobile.data.parser.M3UParser
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.data.reminder.ReminderRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
import com.jalranor.powtv_mobile.data.trakt.TraktApiService
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel
import androidx.compose.material3.Text
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.data.json
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The singletons of [AppGraph] plus those the live TV, details and player screens use, with the
 * constructors of the committed Dagger component, and their view models built the same way. One
 * Xtream playlist "x1" (account u / p on [AppGraph.server]) is active.
 */
class ScreensGraph {
    val app = AppGraph()
    val context = app.context
    val base: String = app.server.url("/").toString().trimEnd('/')

    private fun retrofit() = NetworkModule.provideRetrofit(app.gson, app.okHttp).baseUrl(app.server.url("/")).build()
    val playback = PlaybackRepository(app.playbackStore, app.sessionStore, app.session)
    val epg = EpgRepository(app.session, app.db, app.db.epgDao(), context, ResolveurDns(app.settings))
    val recordings = RecordingRepository(context, app.settingsStore, app.gson)
    val reminders = ReminderRepository(context, app.playbackStore)
    val trakt = TraktRepository(retrofit().create(TraktApiService::class.java), app.settings, TraktOutboxRepository(context))
    val subtitles = SubtitleRepository(retrofit().create(OpenSubtitlesApiService::class.java), context, app.okHttp, app.settings)
    val downloads = DownloadRepository(context)

    fun globalPlayer() = GlobalPlayerViewModel(
        playback, app.playlists, app.session, app.settings, subtitles, trakt, app.tmdb, M3UParser(), recordings,
        app.okHttp, app.media, context,
    )

    fun liveTv() = LiveTvViewModel(app.playlists, app.settings, epg, app.session, playback, recordings, reminders, context as Application)

    fun details(item: PlaylistItem) = DetailsViewModel(
        SavedStateHandle(mapOf("id" to item.localId.toString(), "type" to item.streamType.name)),
        app.playlists, app.session, app.tmdb, playback, trakt, downloads,
    )

    fun playerSettings() = PlayerViewModel(playback, app.playlists, app.session, app.settings, SavedStateHandle())

    fun traktSheet() = TraktSheetViewModel(trakt, app.playlists, app.tmdb)

    fun home() = HomeViewModel(context, app.playlists, app.tmdb, playback, app.settings, app.session, epg, trakt, app.userProfiles)

    fun essai() = EssaiViewModel(app.device)

    fun playlistSwitch() = PlaylistSwitchViewModel(app.session, app.userProfiles, ActivateurDePlaylist(app.playlists, app.tmdb))

    fun tmdbList(kind: String) = TmdbListViewModel(SavedStateHandle(mapOf("kind" to kind)), app.playlists, app.tmdb, app.settings, app.session)

    fun search() = SearchViewModel(app.playlists, app.settings, app.session)

    /** The grid of [category] ([type] MOVIE or SERIES), its name in the route as Screen.CategoryGrid puts it. */
    fun categoryGrid(type: String, category: String) = CategoryGridViewModel(
        SavedStateHandle(mapOf("type" to type, "category" to Screen.CategoryGrid.createRoute(type, category).substringAfterLast('/'))),
        app.playlists, app.settings, app.session,
    )

    fun history() = HistoryViewModel(playback, app.playlists)

    /** Adds the Xtream playlist "x1" and makes it the active one. */
    fun activePlaylist(): Profile = runBlocking {
        val profile = Profile(
            id = "x1", name = "Demo", color = 0xFF2196F3.toInt(), loginType = LoginType.XTREAM,
            xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p",
        )
        app.session.addProfile(profile)
        app.session.setActiveProfile("x1")
        profile
    }

    /** Stores [items] in the active playlist and returns them with their local ids. */
    fun items(vararg items: PlaylistItem): List<PlaylistItem> = runBlocking {
        val dao = app.db.playlistDao()
        dao.insertAll(items.map { it.copy(profileId = "x1") })
        val byName = dao.getAllItems("x1").associateBy { it.name }
        items.map { byName.getValue(it.name) }
    }

    fun live(name: String, id: String, group: String, archive: Boolean = false) = PlaylistItem(
        name = name, streamUrl = "$base/live/u/p/$id.ts", streamType = StreamType.LIVE, id = id,
        groupTitle = group, tvArchive = if (archive) 1 else 0, tvArchiveDuration = if (archive) 3 else 0,
    )

    /** A programme of channel [channelId], from [startMin] to [endMin] minutes from now. */
    fun programme(channelId: String, title: String, startMin: Int, endMin: Int): EpgProgramEntity {
        val now = System.currentTimeMillis()
        return EpgProgramEntity(
            profileId = "x1", channelId = channelId, title = title,
            start = now + startMin * 60_000L, stop = now + endMin * 60_000L,
        )
    }

    fun series(name: String, id: String) = PlaylistItem(
        name = name, streamUrl = "$base/series/u/p/$id.mp4", streamType = StreamType.SERIES, id = id,
        groupTitle = "Drama", plot = "A harbour town, a missing boat and a detective who grew up there.",
    )

    fun movie(name: String, id: String, tmdbId: Int? = null) = PlaylistItem(
        name = name, streamUrl = "$base/movie/u/p/$id.mp4", streamType = StreamType.MOVIE, id = id,
        groupTitle = "Drama", tmdbId = tmdbId, plot = "A keeper on a remote island finds letters that should not exist.",
    )

    /** The Xtream answer for series [seriesId]: season 1 with "Low Tide" (30101) and "Fog Bank" (30102). */
    fun seriesInfo(r: RecordedRequest): MockResponse? {
        val url = r.requestUrl!!
        if (url.encodedPath != "/player_api.php" || url.queryParameter("action") != "get_series_info") return null
        return json(
            """{"info":{"name":"Harbour Lights"},"episodes":{"1":[
              {"id":"30101","episode_num":1,"title":"Low Tide","container_extension":"mp4","season":1},
              {"id":"30102","episode_num":2,"title":"Fog Bank","container_extension":"mp4","season":1}]}}"""
        )
    }

    fun guide(vararg rows: EpgProgramEntity) = runBlocking { app.db.epgDao().insertPrograms(rows.toList()) }

    fun close() = app.close()
}

/**
 * Shows [content] in a plain activity ([stillLoops]: its endless animations held still, see [withStillAnimations]). The view models in [viewModels] are the ones `hiltViewModel()`
 * returns inside it (they stand in the store of the composition's view-model owner), so a screen
 * that asks for its own finds them.
 */
fun showScreen(vararg viewModels: ViewModel, stillLoops: Boolean = false, content: @Composable () -> Unit): ActivityController<ComponentActivity> {
    val owner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }
    viewModels.forEach { vm ->
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = vm as T
        }
        ViewModelProvider(owner.viewModelStore, factory)[vm.javaClass]
    }
    val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    val show = {
        controller.get().setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                MaterialTheme(colorScheme = darkColorScheme()) { content() }
            }
        }
    }
    // The window's recomposer is made when the content is first attached.
    if (stillLoops) withStillAnimations(show) else show()
    ComposeTree.settle()
    return controller
}

/**
 * [screen] as the start of a NavHost whose details, TMDB-list and category-grid destinations only
 * show the route they were opened with ("opened details/7/MOVIE?origin=home_hero"). The screen keeps
 * the view-model owner of [showScreen].
 */
@Composable
fun WithRoutes(screen: @Composable (NavHostController) -> Unit) {
    val owner = LocalViewModelStoreOwner.current!!
    val nav = rememberNavController()
    NavHost(nav, startDestination = "screen") {
        composable("screen") { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { screen(nav) } }
        listOf(Screen.Details.route, Screen.TmdbList.route, Screen.CategoryGrid.route).forEach { route ->
            composable(route) { entry ->
                Text("opened " + Regex("\\{(\\w+)\\}").replace(route) { entry.arguments?.getString(it.groupValues[1]).orEmpty() })
            }
        }
    }
}

/** The player shown by the first PlayerView of [activity], if any. */
fun shownPlayer(activity: ComponentActivity): Player? {
    fun find(v: View): PlayerView? {
        if (v is PlayerView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    return find(activity.window.decorView)?.player
}

/** Nodes whose content description (an icon's label) is [label]. */
fun labelled(label: String): List<SemanticsNode> =
    ComposeTree.nodes().filter { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.equals(label, true) } }

/** Clicks the [index]-th control carrying the icon labelled [label] (or the icon's clickable parent). */
fun clickLabelled(label: String, index: Int = 0) {
    var node: SemanticsNode? = labelled(label).getOrNull(index)
        ?: throw AssertionError("No icon \"$label\"; the screen shows: ${ComposeTree.texts()}")
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    (node ?: throw AssertionError("\"$label\" is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
    ComposeTree.settle(500)
}

/** Long-presses the node showing [text] (or its long-clickable parent). */
fun longClick(text: String) {
    var node: SemanticsNode? = ComposeTree.find(text)
    while (node != null && node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent
    (node ?: throw AssertionError("\"$text\" has no long press")).config[SemanticsActions.OnLongClick].action!!.invoke()
    ComposeTree.settle(500)
}

/** Every PlayerView of every window (activity and dialogs). */
fun playerViews(): List<PlayerView> {
    val out = mutableListOf<PlayerView>()
    fun walk(v: View) {
        if (v is PlayerView) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    ComposeTree.windows().forEach(::walk)
    return out
}
