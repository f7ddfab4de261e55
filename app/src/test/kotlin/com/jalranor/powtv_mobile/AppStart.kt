package com.jalranor.powtv_mobile

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.random.Random
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * The apps as their users start them, for the tests: the stand-in server (stubs/server) as the one
 * remote, the manifest's application and main activity (phone or TV) with their Dagger graph, the
 * splash's own way to the licence gate (the stand-in refuses every licence: the expired screen), and
 * from there the app's navigation (AppNavigation / TvAppNavigation) to the route under test.
 */
object AppStart {
    private var server: StubServer? = null

    /**
     * The stand-in, started once per test JVM (and test class loader). [AppTest] points the apps' clients
     * at it before the application is made: its graph reads the settings then.
     */
    fun standIn(): StubServer = server ?: StubServer.start(0).also { server = it }

    /** The stand-in's Xtream server (account demo / demo). */
    val xtream: String get() = standIn().baseUrl().trimEnd('/')

    /**
     * Starts [type] as a user does, on a new device (the stand-in gives a device its key once) unless
     * the test's device has run the app already. The build is the stand-in's latest (120), so no update
     * dialog covers the screens; a TV app runs on a leanback device.
     */
    fun <A : ComponentActivity> start(type: Class<A>, versionCode: Long = 120): A {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = versionCode
        if (type.name.startsWith("com.jalranor.powtv_mobile.tv.")) {
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        }
        val device = app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        if (!device.contains("mac_address")) {
            val mac = List(6) { "%02X".format(Random.nextInt(256)) }.joinToString(":")
            device.edit().putString("mac_address", mac).putString("virtual_mac_address", mac).commit()
        }
        val controller = Robolectric.buildActivity(type).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /**
     * [start]s [type] and waits for its splash to hand over to the licence gate: the expired-licence screen
     * (or the new-key screen when the device's key is refused).
     */
    fun <A : ComponentActivity> launch(type: Class<A>, versionCode: Long = 120): A {
        val activity = start(type, versionCode)
        ComposeTree.waitFor("the licence gate", 90_000) { route(activity) in setOf(Screen.Expired.route, Screen.AuthError.route) }
        return activity
    }

    private val controllers = java.util.WeakHashMap<ComponentActivity, ActivityController<*>>()

    /** The controller of an activity [launch] started, to take it through its lifecycle as the system does. */
    fun controller(activity: ComponentActivity): ActivityController<*> = controllers.getValue(activity)

    /** The app's repositories of playlists and profiles, as its Dagger graph hands them to the playlist worker. */
    fun graph(context: Context): PlaylistSyncWorker.PlaylistSyncEntryPoint =
        EntryPointAccessors.fromApplication(context.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)

    /**
     * The stand-in's Xtream account (demo / demo) as the device's active playlist "demo1", imported as a login
     * imports it; or ([m3u]) its plain M3U list with its XMLTV guide.
     */
    fun choosePlaylist(context: Context, m3u: Boolean = false): Unit = runBlocking {
        val graph = graph(context)
        val list = standIn().baseUrl() + "playlist.m3u"
        if (m3u) graph.playlistRepository().loadM3U(list, "demo1").getOrThrow()
        else graph.playlistRepository().loginXtream("$xtream/", "demo", "demo", "demo1").getOrThrow()
        graph.sessionRepository().addProfile(
            if (m3u) Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.M3U, m3uUrl = list, epgUrl = standIn().xmltvUrl())
            else Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM, xtreamBaseUrl = xtream, xtreamUsername = "demo", xtreamPassword = "demo")
        )
        graph.playlistRepository().attendreImportDeFond("demo1")
    }

    /**
     * Posts [body] to the stand-in's Supabase route [path] ("functions/v1/add-playlist", "auth/v1/signup"…) as the
     * device of [context] (its address and key; [bearer]: an account's token), as the account's web pages do. A value
     * may be a [JSONObject] (save-profile's profile).
     */
    fun toStandIn(context: Context, path: String, vararg body: Pair<String, Any>, bearer: String? = null): JSONObject {
        val device = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val json = JSONObject(mapOf("mac_address" to device.getString("mac_address", null), "device_key" to device.getString("device_key", null)) + body)
        val request = Request.Builder().url(standIn().supabaseUrl() + path)
            .header("apikey", "stand-in").apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
            .post(json.toString().toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "$path: ${it.code}" }; JSONObject(it.body!!.string()) }
    }

    /**
     * Runs what the main looper has due, its clock held still, until the app's settings file holds [key]:
     * on a device such a write (milliseconds) is over long before a screen's exit transition (hundreds),
     * which a test's fake clock would run at once. A screen that stores a choice and then leaves keeps
     * that order here.
     */
    fun awaitStored(context: Context, key: String) {
        val file = java.io.File(context.filesDir, "datastore/settings.preferences_pb")
        val end = System.currentTimeMillis() + 30_000
        while (!(file.exists() && String(file.readBytes(), Charsets.ISO_8859_1).contains(key)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** [localId] watched up to [positionMs] of [durationMs] (an episode: of [seriesId]), saved as the player's view model saves it. */
    fun watched(activity: ComponentActivity, localId: Int, positionMs: Long, durationMs: Long, seriesId: String? = null, episodeId: Int? = null) {
        ViewModelProvider(activity)[PlayerViewModel::class.java].saveProgressNow(localId, positionMs, durationMs, seriesId, episodeId)
        ComposeTree.settle(300)
    }

    /** What the app keeps of [localId]'s playback (the active profile's), as its players save it. */
    fun saved(activity: ComponentActivity, localId: Int): PlaybackProgress? = runBlocking {
        ViewModelProvider(activity)[GlobalPlayerViewModel::class.java].playbackRepository.recents.first().firstOrNull { it.localId == localId }
    }

    /** The active playlist's guide downloaded, as the settings' guide refresh does it. */
    fun refreshGuide(activity: ComponentActivity) {
        val settings = ViewModelProvider(activity)[SettingsViewModel::class.java]
        settings.refreshEpg()
        ComposeTree.waitFor("the guide downloaded", 60_000) { (settings.epgStatus.value?.programs ?: 0) > 0 }
    }

    /** The items of the playlist [profileId], as its lists ("All" of each type) give them. */
    fun items(context: Context, profileId: String = "demo1"): List<PlaylistItem> = runBlocking {
        StreamType.entries.flatMap { graph(context).playlistRepository().getItemsLimited(it, "All", 500, profileId) }
    }

    /** The item named [name] (a film's name without its year) of the playlist [profileId]. */
    fun item(context: Context, name: String, profileId: String = "demo1"): PlaylistItem =
        items(context, profileId).first { it.name == name || it.name.startsWith("$name (") }

    /** The route the app's navigation shows, or null before its NavHost is composed. */
    fun route(activity: ComponentActivity): String? = navController(activity)?.currentDestination?.route

    /** Takes the app's navigation from where it is to [route], the back stack cleared, as its screens navigate. */
    fun open(activity: ComponentActivity, route: String) {
        val nav = navController(activity)!!
        nav.navigate(route) { popUpTo(nav.graph.id) { inclusive = true } }
        ComposeTree.settle(500)
    }

    /** The NavController that the activity's NavHost drives. */
    fun navController(activity: ComponentActivity): NavController? = controllersOf(activity).firstOrNull()

    /**
     * The NavControllers whose NavHost has [owner] as its lifecycle owner (the activity, or a destination
     * holding a NavHost of its own, as the phone's main route does for its tabs): each observes its owner's
     * lifecycle through a lambda of the (internal) NavControllerImpl, which holds the controller.
     */
    private fun controllersOf(owner: LifecycleOwner): List<NavController> {
        val registry = owner.lifecycle as? LifecycleRegistry ?: return emptyList()
        val map = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry) as Iterable<*>
        return map.toList().mapNotNull { entry ->
            val observer = (entry as Map.Entry<*, *>).key ?: return@mapNotNull null
            val impl = observer.javaClass.declaredFields.onEach { it.isAccessible = true }.map { it.get(observer) }
                .firstOrNull { it?.javaClass?.name == "androidx.navigation.internal.NavControllerImpl" } ?: return@mapNotNull null
            impl.javaClass.getDeclaredField("navController").apply { isAccessible = true }.get(impl) as NavController
        }
    }

    /** The back stack of [controller] and of the NavHosts its destinations hold, the most recent last. */
    private fun entries(controller: NavController): List<NavBackStackEntry> =
        controller.currentBackStack.value.flatMap { entry -> listOf(entry) + controllersOf(entry).flatMap(::entries) }

    /** The [type] view model that a screen on the back stacks (most recent first), or else the activity, got from the graph. */
    fun <T : ViewModel> viewModel(activity: ComponentActivity, type: Class<T>): T {
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + type.canonicalName
        val stores: List<ViewModelStore> = controllersOf(activity).flatMap(::entries).reversed().map { it.viewModelStore } + activity.viewModelStore
        @Suppress("UNCHECKED_CAST", "RestrictedApi")
        return stores.firstNotNullOfOrNull { it[key] } as T? ?: throw AssertionError("No ${type.simpleName} on the screens")
    }
}

inline fun <reified T : ViewModel> ComponentActivity.screenViewModel(): T = AppStart.viewModel(this, T::class.java)

/**
 * A test through the app's start: the stand-in up before the application is made, frames as the
 * looper's clock moves on (an endless animation, a spinner, would otherwise ask for frame after frame
 * at one instant, and the looper never get past it), the app's activities closed after each test. An
 * exception that reaches the main thread's handler uncaught (a coroutine of a view model's scope), which
 * ends the app on a device, fails the test.
 */
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() {
            AppStart.standIn().applySystemProperties()
        }
    }

    private val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
        val main = Looper.getMainLooper().thread
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (thread == main) crashes += e
            if (handler != null) handler.uncaughtException(thread, e) else { System.err.print("Exception in thread \"${thread.name}\" "); e.printStackTrace() }
        }
    }

    @After
    fun closeApp() {
        try { ComposeTree.closeAll() } finally { Thread.setDefaultUncaughtExceptionHandler(handler) }
        crashes.firstOrNull()?.let { throw AssertionError("The app's main thread threw, uncaught (on a device, a crash)", it) }
    }
}
