package com.jalranor.powtv_mobile.tv

import android.content.pm.PackageManager
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.ComposeTree
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The TV app's start (README, `bash tools/start.sh tv`): the real [TvApplication] and
 * [MainActivity] on a television configuration, against the stand-in server. Each screen the app
 * goes through is printed with its texts and saved as a PNG under tv/target/tv-start/. The licence
 * check of the stand-in always refuses, so the run ends on the expired-licence screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = TV_QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvStartRun {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            AppStart.standIn().applySystemProperties()
            println("[tv-start] stand-in server on ${AppStart.xtream}")
        }
    }

    @Test
    fun startsAndEndsOnTheExpiredLicenceScreen() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val out = File(System.getProperty("tv.start.out") ?: "target/tv-start").apply { mkdirs() }
        // Frames run only as the test lets time pass, so the splash is seen before it decides.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("[tv-start] ${activity.application.javaClass.name} + ${activity.javaClass.name}")

        var shown = listOf<String>()
        var screen = 0
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            // The splash stays at least 1.5 s, its logo fading in over the first second.
            ComposeTree.settle(if (screen == 0) 1_200 else 250)
            val texts = ComposeTree.texts()
            if (texts.isNotEmpty() && texts != shown) {
                // After the first frame (the splash), a screen counts once its texts stay the same
                // over a short settle.
                if (screen > 0) {
                    ComposeTree.settle(1_000)
                    if (ComposeTree.texts() != texts) continue
                }
                shown = texts
                screen++
                val name = screenName(texts)
                val png = File(out, "%02d-%s.png".format(screen, name))
                ComposeTree.savePng(png)
                println("[tv-start] screen $screen ($name): ${texts.joinToString(" | ")}")
                println("[tv-start]   saved ${png.absolutePath}")
                if (name == "expired") break
            }
        }
        assertTrue("the start should end on the expired-licence screen", screenName(shown) == "expired")
    }

    private fun screenName(texts: List<String>): String = when {
        texts.any { it.contains("Activation required") } -> "expired"
        texts.any { it.contains("security key") } -> "auth-error"
        texts.any { it.contains("Who's watching") } -> "who-is-watching"
        texts.any { it.contains("My playlists") } -> "login"
        texts.any { it == "powtv" } && texts.any { it.contains("New update") } -> "splash-update-dialog"
        texts.any { it == "powtv" } -> "splash"
        else -> "screen"
    }
}

/** An Android TV: 1920×1080 px (960×540 dp at xhdpi), landscape, television UI mode. */
const val TV_QUALIFIERS = "w960dp-h540dp-land-television-xhdpi"
