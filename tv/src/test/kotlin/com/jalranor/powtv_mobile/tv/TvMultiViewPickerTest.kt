package com.jalranor.powtv_mobile.tv

import android.content.pm.PackageManager
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.tv.ComposeTree.has
import com.jalranor.powtv_mobile.tv.ComposeTree.waitFor
import com.jalranor.powtv_mobile.tv.ui.navigation.TvAppNavigation
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import com.jalranor.powtv_mobile.ui.navigation.Screen
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The multi-view picker of live TV (T8), behind the licence gate, through TvAppNavigation's live route. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = TV_QUALIFIERS)
class TvMultiViewPickerTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            TvStubServer.server
        }
    }

    /** Clicks the last node showing [text]: the picker is drawn over the live panel. */
    private fun clickLast(text: String) {
        var node = ComposeTree.nodes().lastOrNull { ComposeTree.textOf(it) == text }
            ?: throw AssertionError("No \"$text\"; the screen shows ${ComposeTree.texts()}")
        while (!node.config.contains(SemanticsActions.OnClick)) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(500)
    }

    @Test
    fun menuStartsTheChannelsPickedForTheMultiView() {
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposeTree.activity = activity
        waitFor("the expired-licence screen") { has("Activation required") }
        // The stand-in's Xtream account as the chosen playlist, imported.
        val graph = EntryPointAccessors.fromApplication(activity.applicationContext, PlaylistSyncWorker.PlaylistSyncEntryPoint::class.java)
        val base = TvStubServer.xtreamUrl
        runBlocking {
            graph.playlistRepository().loginXtream("$base/", "demo", "demo", "demo1").getOrThrow()
            graph.sessionRepository().addProfile(
                Profile(id = "demo1", name = "Demo", color = 0, loginType = LoginType.XTREAM,
                    xtreamBaseUrl = base, xtreamUsername = "demo", xtreamPassword = "demo")
            )
            graph.playlistRepository().attendreImportDeFond("demo1")
        }
        activity.setContent {
            TvTheme {
                val navController = rememberNavController()
                TvAppNavigation(updateInfo = null, isDownloading = false, onDownload = {}, onDismissUpdate = {}, navController = navController)
                LaunchedEffect(Unit) {
                    navController.navigate(Screen.LiveTv.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
            }
        }
        waitFor("the live channels") { has("Multiview") && has("Canal Météo") }

        ComposeTree.click("Multiview")
        waitFor("the multi-view picker") { has("Select at least 2 channels") }
        clickLast(ComposeTree.texts().last { it.contains("Canal Météo") })
        clickLast(ComposeTree.texts().last { it.contains("Stub Info") })
        waitFor("two channels picked") { has("Start multiview (2 channels)") }
        // With the cursor in the picker, the remote's Menu starts them.
        ComposeTree.focus("Start multiview (2 channels)")
        ComposeTree.key(activity, KeyEvent.KEYCODE_MENU)
        waitFor("the two panes, the picker closed") { !has("Multiview") && has("Canal Météo") && has("Stub Info HD") }
    }
}
