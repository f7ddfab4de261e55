/*
 * Picks French on the language screen of a fresh launch and checks that the pick is stored,
 * applied as the fr tag, and read back as chosen from the settings repository.
 */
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

    /**
     * Runs after each test, passed or failed, so the tag the test picked is replaced before the
     * next test.
     */
    @After
    fun tearDown() = AppLanguages.apply("")

    // The language picked is the app's language from then on, and remembered as chosen.
    @Test
    fun thePickedLanguageBecomesTheAppsLanguage() {
        val activity = AppStart.launch(MainActivity::class.java)
        AppStart.open(activity, Screen.LanguageSelect.route)
        ComposeTree.waitFor("the languages") { ComposeTree.has("Français") }
        ComposeTree.click("Français")
        // Clicked with no settle; the stored key and then the applied tag are each awaited
        // instead.
        ComposeTree.click("CONTINUE", settleMillis = 0)
        AppStart.awaitStored(activity, "language_chosen")
        ComposeTree.waitFor("the language applied") { AppLanguages.currentTag() == "fr" }
        assertEquals(true, runBlocking { activity.settingsRepository.languageChosen().first() })
    }
}
