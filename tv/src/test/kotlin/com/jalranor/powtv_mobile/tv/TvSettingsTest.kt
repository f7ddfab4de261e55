package com.jalranor.powtv_mobile.tv

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.ComposeTree.click
import com.jalranor.powtv_mobile.tv.ComposeTree.has
import com.jalranor.powtv_mobile.tv.ComposeTree.waitFor
import com.jalranor.powtv_mobile.tv.ui.screens.settings.TvSettingsScreen
import com.jalranor.powtv_mobile.tv.ui.theme.TvTheme
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.random.Random

/** The TV settings screen (T13) and its history section (T14), through the real screen and view models. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = TV_QUALIFIERS)
class TvSettingsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            TvStubServer.server
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val mac = List(6) { "%02X".format(Random.nextInt(256)) }.joinToString(":")
        app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
            .putString("mac_address", mac).putString("virtual_mac_address", mac).commit()
    }

    /** The TV activity (past its licence gate) showing the settings screen. */
    private fun settings(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposeTree.activity = activity
        waitFor("the expired-licence screen") { has("Activation required") }
        activity.setContent { TvTheme { TvSettingsScreen() } }
        waitFor("the settings menu") { has("General") && has("Player") && has("History") }
        return activity
    }

    @Test
    fun seekStepChosenInThePlayerSectionIsStored() {
        val activity = settings()
        click("Player")
        waitFor("the player section") { has("Seek step") && has("10 seconds") }
        click("Seek step")
        waitFor("the seek step choices") { has("30 seconds") }
        click("30 seconds")
        waitFor("the row showing the new step") { has("30 seconds") && !has("10 seconds") }
        // The view model's step is read back from the settings DataStore, not kept in memory.
        assertEquals(30, ViewModelProvider(activity)[SettingsViewModel::class.java].seekStepSeconds.value)
    }

    @Test
    fun historyFilterSelectsTheTypeInTheViewModel() {
        val activity = settings()
        click("History")
        waitFor("the history section") { has("All categories") && has("Movies") && has("No history") }
        val history = ViewModelProvider(activity)[HistoryViewModel::class.java]
        assertEquals(null, history.selectedType.value)
        click("Movies")
        assertEquals(StreamType.MOVIE, history.selectedType.value)
        assertFalse(has("Seek step"))
    }
}
