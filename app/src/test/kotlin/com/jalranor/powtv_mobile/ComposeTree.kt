package com.jalranor.powtv_mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Reads and drives what Compose shows under Robolectric through the semantics tree of every window
 * (activities, dialogs, popups), since androidx.compose.ui:ui-test isn't served here. An icon's
 * description counts as its text (the TV sidebar shows icons only).
 */
object ComposeTree {

    /**
     * Lets coroutines, frames and animations run for [millis] of fake time. Each step also measures and
     * places what changed, as a device's traversals would: Robolectric does not always run them, and lazy
     * lists compose their items only while they are measured.
     */
    fun settle(millis: Long = 2_000) {
        // Frames only as the clock moves on: an endless animation, even one of a screen closed by an earlier
        // test in this JVM, would otherwise ask for frame after frame at one instant and never let go.
        ShadowChoreographer.setPaused(true)
        restartMainDispatcher()
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots().forEach { if (it.hasPendingMeasureOrLayout) runCatching { it.measureAndLayoutForTest() } }
            Thread.sleep(2)
            left -= 50
        }
    }

    /** Settles until [predicate] holds (background work included), or fails after [millis] of real time. */
    fun waitFor(what: String, millis: Long = 30_000, predicate: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            settle(200)
            if (runCatching(predicate).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what; the screen shows: ${texts()}")
    }

    /**
     * Destroys every activity still shown and runs what that leaves queued. Robolectric empties the
     * main looper between tests, and a dispatch of Compose's main dispatcher lost that way would leave it
     * waiting for good, so that no later test's screen would see its state change.
     */
    fun closeAll() {
        windows().mapNotNull { it.context as? ComponentActivity }.distinct().forEach { activity ->
            val controller = ActivityController.of(activity)
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) controller.destroy()
        }
        settle(100)
    }

    /**
     * Compose's main dispatcher outlives Robolectric's reset between tests, and a handler message or frame
     * callback it had posted is dropped with the looper's queue: it would then wait for good, and no later
     * screen would recompose. Its pending flags are cleared and one dispatch posted again (a spare one is
     * harmless: it finds nothing to run).
     */
    fun restartMainDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val type = AndroidUiDispatcher::class.java
        synchronized(type.getDeclaredField("lock").apply { isAccessible = true }.get(dispatcher)) {
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
                type.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
            }
        }
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** Every window's root view (activities, dialogs, popups), bottom first, as the framework's window manager keeps them. */
    fun windows(): List<View> = windowManagerList("mViews")

    private fun <T> windowManagerList(name: String): List<T> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField(name).run { isAccessible = true; get(instance) } as List<T>).toList()
    }

    /** Every view of [roots] (every window), depth first. */
    fun views(roots: List<View> = windows()): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots.forEach(::walk)
        return out
    }

    private fun roots(): List<ViewRootForTest> = views().filterIsInstance<ViewRootForTest>()

    /** Every semantics node of [windows], bottom window first. */
    fun nodes(windows: List<View> = windows()): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        views(windows).filterIsInstance<ViewRootForTest>().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun textOf(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") { it.text }
            .ifEmpty { node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ") }

    fun texts(): List<String> = nodes().map(::textOf).filter { it.isNotBlank() }

    fun has(text: String): Boolean = nodes().any { textOf(it).contains(text, ignoreCase = true) }

    /** The nodes showing [text], then those whose text holds it, the top window's first: a dialog's over the screen's. */
    private fun candidates(text: String): List<SemanticsNode> {
        val top = windows().reversed().flatMap { nodes(listOf(it)) }
        return top.filter { textOf(it).equals(text, ignoreCase = true) } + top.filter { textOf(it).contains(text, ignoreCase = true) }
    }

    fun find(text: String): SemanticsNode =
        candidates(text).firstOrNull() ?: throw AssertionError("No \"$text\" on screen; it shows: ${texts()}")

    /** Runs [action] of the first of [nodes] that has it (itself or the nearest node around it). */
    private fun act(nodes: List<SemanticsNode>, what: String, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>, wait: Long = 500) {
        val run = nodes.firstNotNullOfOrNull { node -> generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(action)?.action } }
            ?: throw AssertionError("No \"$what\" with ${action.name}; the screen shows: ${texts()}")
        run()
        if (wait > 0) settle(wait)
    }

    /** Clicks the node showing [text], or the nearest clickable node around it, then lets [settleMillis] of fake time run. */
    fun click(text: String, settleMillis: Long = 500) = act(candidates(text), text, SemanticsActions.OnClick, settleMillis)

    /** Clicks the last node showing exactly [text] (drawn last: a button under a tab of the same name, a picker over a list). */
    fun clickLast(text: String) = act(nodes().filter { textOf(it) == text }.reversed(), text, SemanticsActions.OnClick)

    /** Long-clicks the node showing [text], or the nearest long-clickable node around it. */
    fun longClick(text: String) = act(candidates(text), text, SemanticsActions.OnLongClick)

    /** Gives focus to the node showing [text], or the nearest focusable node around it (where a D-pad walk starts). */
    fun focus(text: String) = act(candidates(text), text, SemanticsActions.RequestFocus, 300)

    /** Nodes whose content description (an icon's label) is [description]. */
    fun icons(description: String): List<SemanticsNode> =
        nodes().filter { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.equals(description, true) } }

    /** Taps the [index]-th icon described as [description] (or the control around it). */
    fun tapIcon(description: String, index: Int = 0) = act(listOfNotNull(icons(description).getOrNull(index)), description, SemanticsActions.OnClick)

    /**
     * The centre of where [text] (a text, or an image's description) is laid out in the bottom window, or null: read from the layout nodes
     * themselves (the phone's movies and series grids).
     */
    fun laidOut(text: String): Offset? {
        // A layout node's own semantics and its children, which Compose keeps internal (SemanticsInfo).
        fun find(node: LayoutInfo): Offset? {
            val config = node.javaClass.getMethod("getSemanticsConfiguration").invoke(node) as SemanticsConfiguration?
            val shown = config?.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config?.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            if (node.isPlaced && shown.any { it.startsWith(text) }) {
                return node.coordinates.boundsInRoot().takeIf { it.width > 0 }?.center
            }
            @Suppress("UNCHECKED_CAST")
            return (node.javaClass.getMethod("getChildrenInfo").invoke(node) as List<LayoutInfo>).firstNotNullOfOrNull(::find)
        }
        return find(nodes().first().layoutInfo)
    }

    /** Taps the bottom window where [text] is laid out, as a finger would. */
    fun tapAt(text: String) {
        val at = laidOut(text) ?: throw AssertionError("\"$text\" is not laid out; the screen shows: ${texts()}")
        val view = views(windows().take(1)).first { it is ViewRootForTest }
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        settle(500)
    }

    /** Types [value] into the text field labelled or showing [label] ("" for the top window's first text field). */
    fun type(label: String, value: String) {
        var node: SemanticsNode? = if (label.isEmpty()) null else find(label)
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        val field = node ?: windows().reversed().flatMap { nodes(listOf(it)) }.firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (label.isEmpty() || n.children.any { textOf(it).contains(label, true) })
        } ?: throw AssertionError("No text field \"$label\"; the screen shows: ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        settle(300)
    }

    /** Whether the first node showing [text] that has a selection state (itself or a node around it) is selected. */
    fun isSelected(text: String): Boolean = candidates(text)
        .firstNotNullOfOrNull { node -> generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.Selected) } } == true

    /** Texts inside the focused node (the remote's cursor) of the top window that has one. */
    fun focused(): List<String> = focusedNode()?.let(::textsIn).orEmpty()

    private fun focusedNode(): SemanticsNode? =
        windows().reversed().firstNotNullOfOrNull { w -> nodes(listOf(w)).lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } }

    private fun textsIn(node: SemanticsNode): List<String> = listOf(textOf(node)).filter { it.isNotBlank() } + node.children.flatMap(::textsIn)

    /**
     * Waits for the remote's cursor to be on what shows [text] (inside the focused node, or as the name right under a
     * focused tile that shows none), as a user waits to see it there before the next key: the window on top has the focus.
     */
    fun cursorOn(text: String) = runCatching {
        waitFor("the cursor on \"$text\"", 10_000) {
            keyWindow()
            val node = focusedNode()!!
            val shown = textsIn(node)
            val tile = node.boundsInRoot
            shown.any { it.contains(text, ignoreCase = true) } || shown.isEmpty() && nodes().any {
                textOf(it).contains(text, ignoreCase = true) && it.boundsInRoot.center.x in tile.left..tile.right && it.boundsInRoot.top in tile.bottom..tile.bottom + tile.height / 2
            }
        }
    }.getOrElse { throw AssertionError("${it.message}; the cursor is on ${focused()}") }

    /**
     * Presses and releases [keyCode] (a remote's D-pad, Back, Menu…) in the top window that takes keys (a
     * popup that the screen drives, not focusable, leaves them to the window under it), as a device hands
     * it over: through the window's activity or dialog. Its Compose view takes the focus first, as on a
     * device when the window gets it.
     */
    fun press(keyCode: Int) {
        val window = keyWindow()
        val now = SystemClock.uptimeMillis()
        window.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        window.dispatchKeyEvent(KeyEvent(now, now + 20, KeyEvent.ACTION_UP, keyCode, 0))
        settle(300)
    }

    /** The top window that takes keys, its Compose view given the focus as on a device when the window gets it. */
    private fun keyWindow(): View {
        val window = windows().last {
            val params = it.layoutParams as? WindowManager.LayoutParams
            params == null || params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
        }
        val compose = views(listOf(window)).firstOrNull { it is ViewRootForTest }
        if (compose != null && !compose.hasFocus()) compose.requestFocus()
        return window
    }

    /**
     * Saves the windows on screen as one PNG, as the device shows them: the bottom window, then each
     * window above it (dialogs) at the place its gravity gives it, over its dimmed background. Each is
     * drawn through Robolectric's hardware renderer (what PixelCopy uses in NATIVE graphics, which also
     * runs the shaders of Haze's blur), or a software canvas when that renderer can't take the view.
     */
    fun savePng(file: File) {
        val views = windows()
        val params = windowManagerList<WindowManager.LayoutParams>("mParams")
        val base = views.first()
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val screenshot = Class.forName("org.robolectric.shadows.HardwareRenderingScreenshot")
        val canRender = screenshot.getDeclaredMethod("canTakeScreenshot", View::class.java).apply { isAccessible = true }
        val render = screenshot.getDeclaredMethod("takeScreenshot", View::class.java, Bitmap::class.java).apply { isAccessible = true }
        views.forEachIndexed { i, view ->
            if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return@forEachIndexed
            val lp = params.getOrNull(i)
            if (view !== base && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val place = Rect(0, 0, view.width, view.height)
            if (view !== base && lp != null) Gravity.apply(lp.gravity, view.width, view.height, Rect(0, 0, base.width, base.height), lp.x, lp.y, place)
            val pixels = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            if (canRender.invoke(null, view) == true) render.invoke(null, view, pixels) else view.draw(Canvas(pixels))
            canvas.drawBitmap(pixels, place.left.toFloat(), place.top.toFloat(), null)
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
