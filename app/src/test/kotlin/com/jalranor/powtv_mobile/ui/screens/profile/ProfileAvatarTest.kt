package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.rememberNavController
import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.start.awaitMain
import com.jalranor.powtv_mobile.ui.components.DiceBear
import com.jalranor.powtv_mobile.ui.navigation.AppNavigation
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.POWTVMobileTheme
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/**
 * P7: on the app's who-is-watching screen (behind the licence gate), a new profile's avatar picked in
 * the editor's grid is the one the profile is saved with.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileAvatarTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            server.applySystemProperties()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            server.systemProperties().keys.forEach(System::clearProperty)
        }
    }

    @Test
    fun theAvatarPickedInTheEditorIsSavedWithTheProfile() {
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        activity.setContent {
            POWTVMobileTheme {
                val nav = rememberNavController()
                AppNavigation(nav, activity.globalPlayerViewModel)
                LaunchedEffect(Unit) {
                    nav.navigate(Screen.WhoIsWatching.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
            }
        }
        controller.start().resume().visible()

        awaitMain("the add tile") { ComposeTree.has(activity.getString(R.string.who_is_watching)) && ComposeTree.has(activity.getString(R.string.add)) }
        // The tile's icon carries the label; its bubble takes the tap.
        var add = ComposeTree.nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(activity.getString(R.string.add)) == true }
        while (add.config.getOrNull(SemanticsActions.OnClick) == null) add = add.parent!!
        add.config[SemanticsActions.OnClick].action!!.invoke()
        awaitMain("the editor") { ComposeTree.has(activity.getString(R.string.profile_new_title)) }
        ComposeTree.type(activity.getString(R.string.user_profile_name_hint), "Kid")

        // The avatar grid is the last scrolling list on screen (the editor's dialog is the top window);
        // its third cell is the third DiceBear style.
        val grid = ComposeTree.nodes().last { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
        grid.children.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }[2].config[SemanticsActions.OnClick].action!!.invoke()
        ComposeTree.settle(300)
        ComposeTree.click(activity.getString(R.string.save))

        val profiles = ViewModelProvider(activity)[WhoIsWatchingViewModel::class.java]
        profiles.viewModelScope.launch { profiles.profiles.collect {} }
        awaitMain("the profile saved with its avatar") {
            profiles.profiles.value.any { it.name == "Kid" && DiceBear.styleOf(it.avatarKey) == DiceBear.styles[2] }
        }
    }
}
