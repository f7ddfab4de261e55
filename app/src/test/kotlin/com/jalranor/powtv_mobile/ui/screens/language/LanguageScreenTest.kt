package com.jalranor.powtv_mobile.ui.screens.language

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.util.AppLanguages
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageScreenTest : AppTest() {

    @After
    fun tearDown() = AppLanguages.apply("")

    // P1: the language picked is the app's language from then on, and remembered as chosen.
    @Test
    fun thePickedLanguageBecomesTheAppsLanguage() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.LanguageSelect.route)
        ComposeTree.waitFor("the languages") { ComposeTree.has("Français") }
        ComposeTree.click("Français")
        // Continue: as on a device, the choice is stored (a write of a few milliseconds) before the screen's
        // transition (hundreds) is over and its view model gone; here the transition waits for the write.
        ComposeTree.click("CONTINUE", settleMillis = 0)
        Thread.sleep(1_000)
        ComposeTree.waitFor("the language chosen") { runBlocking { activity.settingsRepository.languageChosen().first() } }
        assertEquals("fr", AppLanguages.currentTag())
    }
}
