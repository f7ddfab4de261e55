package com.jalranor.powtv_mobile.start

import android.os.Looper
import androidx.activity.ComponentActivity
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.ComposeTree
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs a started activity as a device would (the main looper follows real time), and reports each
 * screen its navigation shows: the route, the texts on it, and a PNG of its window.
 */
class StartHarness(private val activity: ComponentActivity, private val outDir: File? = null) {

    data class Shown(val route: String, val texts: List<String>, val png: File?)

    val shown = mutableListOf<Shown>()

    /** Lets the app run for [millis] of real time, the main looper's clock following it. */
    fun run(millis: Long) = runMainLooper(millis)

    /** The route the app's navigation shows now, or null before its NavHost is composed. */
    fun route(): String? = AppStart.route(activity)

    /**
     * Follows the app until its route has stayed the same for [quietMillis] (or [maxMillis] have
     * passed), recording each route it shows once its texts have settled.
     */
    fun follow(quietMillis: Long = 8_000, maxMillis: Long = 90_000): List<Shown> {
        val end = System.currentTimeMillis() + maxMillis
        var lastRoute: String? = null
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            run(200)
            val route = route() ?: continue
            if (route != lastRoute) {
                lastRoute = route
                since = System.currentTimeMillis()
                record(route)
            } else if (System.currentTimeMillis() - since > quietMillis) {
                break
            }
        }
        return shown
    }

    /** Waits until the texts of [route] stop changing (or it is left), then prints and saves it. */
    private fun record(route: String) {
        var texts = ComposeTree.texts()
        var stableFor = 0L
        var waited = 0L
        while (stableFor < 800 && waited < 6_000 && route() == route) {
            run(100)
            waited += 100
            val now = ComposeTree.texts()
            if (now == texts) stableFor += 100 else { texts = now; stableFor = 0 }
        }
        val png = outDir?.let { File(it, "%02d-%s.png".format(shown.size + 1, route.substringBefore('/').substringBefore('?'))) }
        png?.let(ComposeTree::savePng)
        shown += Shown(route, texts, png)
        if (outDir == null) return
        println("── screen ${shown.size}: $route")
        texts.forEach { println("   $it") }
        println("   PNG: ${png?.path}")
    }
}

/** Lets the main looper run for [millis] of real time, its clock following (as on a device). */
fun runMainLooper(millis: Long) {
    ComposeTree.restartMainDispatcher()
    var left = millis
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
        left -= 50
    }
}

/** Runs the main looper (as [runMainLooper]) until [done] holds, or fails after [millis]. */
fun awaitMain(what: String, millis: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!runCatching(done).getOrDefault(false)) {
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what; the screen shows ${runCatching { ComposeTree.texts() }.getOrNull()}")
        runMainLooper(100)
    }
}
