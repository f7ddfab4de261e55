package com.jalranor.powtv_mobile.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ComposeTree
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs a started activity as a device would (the main looper follows real time), and reports each
 * screen its navigation shows: the route, the texts on it, and a PNG of its window.
 */
class StartHarness(private val activity: Activity, private val outDir: File? = null) {

    data class Shown(val route: String, val texts: List<String>, val png: File?)

    val shown = mutableListOf<Shown>()

    /** Lets the app run for [millis] of real time, the main looper's clock following it. */
    fun run(millis: Long) = runMainLooper(millis)

    /** The route the app's navigation shows now, or null before its NavHost is composed. */
    fun route(): String? = navController()?.currentBackStackEntry?.destination?.route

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
        png?.let(::capture)
        shown += Shown(route, texts, png)
        if (outDir == null) return
        println("── screen ${shown.size}: $route")
        texts.forEach { println("   $it") }
        println("   PNG: ${png?.path}")
    }

    /**
     * Draws the windows on screen into a PNG, as the device shows them: the activity's window, then
     * each window above it (dialogs) at its place, over its dimmed background.
     */
    fun capture(file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        fun <T> field(name: String) = global.getDeclaredField(name).run { isAccessible = true; @Suppress("UNCHECKED_CAST") (get(instance) as List<T>).toList() }
        val views = field<View>("mViews")
        val params = field<WindowManager.LayoutParams>("mParams")
        views.forEachIndexed { i, view ->
            if (view.visibility != View.VISIBLE || view.width == 0) return@forEachIndexed
            val lp = params.getOrNull(i)
            if (view !== decor && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // A window sits where its gravity puts it on the screen (a dialog: centred).
            val place = Rect()
            if (view === decor || lp == null) place.set(0, 0, view.width, view.height)
            else Gravity.apply(lp.gravity, view.width, view.height, Rect(0, 0, decor.width, decor.height), lp.x, lp.y, place)
            canvas.drawBitmap(render(view), place.left.toFloat(), place.top.toFloat(), null)
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * One window's pixels, drawn as the device draws them: through Robolectric's hardware renderer
     * (HardwareRenderingScreenshot, what PixelCopy uses in NATIVE graphics), which also runs the
     * shaders that Haze's blur uses; a software canvas when that renderer can't take the view.
     */
    private fun render(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val screenshot = Class.forName("org.robolectric.shadows.HardwareRenderingScreenshot")
        val can = screenshot.getDeclaredMethod("canTakeScreenshot", View::class.java).apply { isAccessible = true }
        if (can.invoke(null, view) == true) {
            screenshot.getDeclaredMethod("takeScreenshot", View::class.java, Bitmap::class.java)
                .apply { isAccessible = true }.invoke(null, view, bitmap)
        } else {
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    /**
     * The NavController that the activity's NavHost drives: NavHost makes the activity its
     * lifecycle owner, so the controller observes the activity's lifecycle.
     */
    private fun navController(): NavController? {
        val registry = activity.let { (it as androidx.lifecycle.LifecycleOwner).lifecycle } as? LifecycleRegistry ?: return null
        val map = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry) as Iterable<*>
        for (entry in map.toList()) {
            val observer = (entry as Map.Entry<*, *>).key ?: continue
            // The observer is a lambda of the (internal) NavControllerImpl, which holds the controller.
            val impl = observer.javaClass.declaredFields
                .onEach { it.isAccessible = true }
                .map { it.get(observer) }
                .firstOrNull { it?.javaClass?.name == "androidx.navigation.internal.NavControllerImpl" } ?: continue
            return impl.javaClass.getDeclaredField("navController").apply { isAccessible = true }.get(impl) as NavController
        }
        return null
    }
}

/** Lets the main looper run for [millis] of real time, its clock following (as on a device). */
fun runMainLooper(millis: Long) {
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
