package com.jalranor.powtv_mobile.tv.ui.screens

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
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
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The live screens' view models built with the constructors of the Dagger component over [AppGraph],
 * handed to `hiltViewModel()` through the ViewModelStore of the composition's owner; an Xtream
 * profile with three live channels (two quality variants of News 24, and Sport Plus) and a guide.
 */
class LiveHarness {
    val graph = AppGraph()
    val context = graph.context
    val now = System.currentTimeMillis()
    val base = graph.server.url("/").toString().trimEnd('/')

    val epg = EpgRepository(graph.session, graph.db, graph.db.epgDao(), context, ResolveurDns(graph.settings))
    val playback = PlaybackRepository(graph.playbackStore, graph.sessionStore, graph.session)
    val recordings = RecordingRepository(context, graph.settingsStore, graph.gson)
    val reminders = ReminderRepository(context, graph.playbackStore)
    private fun retrofit() = NetworkModule.provideRetrofit(graph.gson, graph.okHttp).baseUrl(graph.server.url("/")).build()
    private val subtitles = SubtitleRepository(retrofit().create(OpenSubtitlesApiService::class.java), context, graph.okHttp, graph.settings)
    private val trakt = TraktRepository(retrofit().create(TraktApiService::class.java), graph.settings, TraktOutboxRepository(context))

    val live by lazy {
        LiveTvViewModel(graph.playlists, graph.settings, epg, graph.session, playback, recordings, reminders, context as Application)
    }
    val player by lazy {
        GlobalPlayerViewModel(
            playback, graph.playlists, graph.session, graph.settings, subtitles, trakt, graph.tmdb, M3UParser(), recordings,
            graph.okHttp, graph.media, context,
        )
    }
    val playerScreen by lazy { PlayerViewModel(playback, graph.playlists, graph.session, graph.settings, SavedStateHandle()) }

    // hiltViewModel() asks the owner's default factory only through Hilt's component, so the
    // instances are put in the store under the keys ViewModelProvider reads them by.
    private val owner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    private fun provide(vararg models: ViewModel) {
        for (m in models) owner.viewModelStore.put("androidx.lifecycle.ViewModelProvider.DefaultKey:${m.javaClass.canonicalName}", m)
    }

    val profile = Profile(
        id = "p1", name = "Test", color = 0, loginType = LoginType.XTREAM,
        xtreamBaseUrl = base, xtreamUsername = "u", xtreamPassword = "p", epgUrl = "$base/xmltv.php",
    )

    private fun channel(name: String, stream: Int, epgId: String, group: String, archive: Int = 0) = PlaylistItem(
        name = name, streamUrl = "$base/live/u/p/$stream.ts", streamType = StreamType.LIVE, id = epgId,
        groupTitle = group, categoryId = group, profileId = "p1", tvArchive = archive,
    )

    /** The profile, its channels (ids are unique per profile) and a guide: "Morning News" on now, "Weather" next, "Match" on Sport Plus. */
    fun seed() = runBlocking {
        val f = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        fun at(offsetMin: Int) = f.format(Date(now + offsetMin * 60_000L))
        val guide = """<?xml version="1.0" encoding="UTF-8"?>
            <tv>
              <channel id="news.fr"><display-name>News 24</display-name></channel>
              <channel id="sport.fr"><display-name>Sport Plus</display-name></channel>
              <programme channel="news.fr" start="${at(-90)}" stop="${at(-30)}"><title>Early News</title></programme>
              <programme channel="news.fr" start="${at(-30)}" stop="${at(30)}"><title>Morning News</title></programme>
              <programme channel="news.fr" start="${at(30)}" stop="${at(90)}"><title>Weather</title></programme>
              <programme channel="sport.fr" start="${at(-60)}" stop="${at(60)}"><title>Match</title></programme>
              <programme channel="sport.fr" start="${at(60)}" stop="${at(120)}"><title>Highlights</title></programme>
            </tv>"""
        // No stream is served (404): ExoPlayer decodes nothing under Robolectric anyway.
        graph.route = { r -> if (r.path?.startsWith("/xmltv.php") == true) MockResponse().setBody(guide) else null }
        graph.session.addProfile(profile)
        graph.db.playlistDao().insertAll(
            listOf(
                channel("News 24 HD", 11, "news.hd", "News", archive = 1),
                channel("News 24 FHD", 12, "news.fr", "News", archive = 1),
                channel("Sport Plus", 13, "sport.fr", "Sport"),
            ),
        )
        check(epg.refreshEpg(profile, force = true)) { "guide not loaded" }
    }

    /** Shows [content] in an activity, under the TV theme, with the harness's view models. */
    fun show(content: @Composable () -> Unit): ComponentActivity {
        provide(live, player, playerScreen)
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { TvTheme(content) }
        }
        ComposeTree.settle()
        return activity
    }

    /** As [ComposeTree.waitFor], with more time (the live screens start their players first). */
    fun waitFor(what: String, millis: Long = 30_000, predicate: () -> Boolean) = ComposeTree.waitFor(what, millis, predicate)

    /** One press (down and up) of a remote key on the focused view. */
    fun press(activity: ComponentActivity, keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        ComposeTree.settle(400)
    }

    /** Destroys the activities (the screens' players and effects go with their composition), then the graph. */
    fun close() {
        ComposeTree.closeAll()
        owner.viewModelStore.clear()
        graph.close()
    }
}
