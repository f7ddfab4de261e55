package com.jalranor.powtv_mobile.ui.screens.language

import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.ui.screens.showScreen
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel
import com.jalranor.powtv_mobile.util.AppLanguages
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageScreenTest {
    private val graph = AppGraph()

    @After
    fun tearDown() {
        AppLanguages.apply("")
        graph.close()
    }

    // P1: the language picked on first run is the app's language from then on, and remembered as chosen.
    @Test
    fun thePickedLanguageBecomesTheAppsLanguage() {
        var continued = false
        val model = LanguageSelectViewModel(graph.settings)
        showScreen(model) { LanguageScreen({ continued = true }, model) }

        ComposeTree.click("Français")
        ComposeTree.click("CONTINUE")
        ComposeTree.waitFor("the language chosen") { runBlocking { graph.settings.languageChosen().first() } }
        assertTrue(continued)
        assertEquals("fr", AppLanguages.currentTag())
    }
}
