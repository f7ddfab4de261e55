package com.jalranor.powtv_mobile.tv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Reads and drives what Compose shows under Robolectric through the semantics tree of every window
 * (activities and dialogs), since androidx.compose.ui:ui-test isn't served here. A copy of the app
 * module's test helper, with what the TV needs besides: icon descriptions read as texts (the
 * collapsed sidebar shows icons only), a layout pass at each step, focus, long clicks, D-pad keys
 * and snapshots of the window.
 */
object ComposeTree {

    /** The activity under test, drawn into target/failed-….png when a wait times out. */
    var activity: Activity? = null

    /**
     * Lets coroutines, frames and animations run for [millis] of fake time. Each step ends with a
     * measure and layout of every Compose root, as a device's traversals would do: Robolectric does
     * not always run them, and lazy lists compose their items only while they are measured.
     */
    fun settle(millis: Long = 2_000) {
        com.jalranor.powtv_mobile.ComposeTree.restartMainDispatcher()
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots().forEach { if (it.hasPendingMeasureOrLayout) runCatching { it.measureAndLayoutForTest() } }
            Thread.sleep(2)
            left -= 50
        }
    }

    /** Settles until [predicate] holds (background work included), or fails after [millis] of real time. */
    fun waitFor(what: String, millis: Long = 90_000, predicate: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            settle(200)
            if (runCatching(predicate).getOrDefault(false)) return
            Thread.sleep(20)
        }
        activity?.let { runCatching { snapshot(it, File("target/failed-${what.replace(Regex("\\W+"), "-")}.png")) } }
        throw AssertionError("Timed out waiting for $what; the screen shows: ${texts()}")
    }

    private fun roots(): List<ViewRootForTest> {
        val out = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Every window's root view (activities, dialogs, popups), as the framework's window manager keeps them.
        com.jalranor.powtv_mobile.ComposeTree.windows().forEach(::walk)
        return out
    }

    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun textOf(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") { it.text }
            .ifEmpty { node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ") }

    fun texts(): List<String> = nodes().map(::textOf).filter { it.isNotBlank() }

    fun has(text: String): Boolean = nodes().any { textOf(it).contains(text, ignoreCase = true) }

    fun find(text: String): SemanticsNode =
        nodes().firstOrNull { textOf(it).equals(text, ignoreCase = true) }
            ?: nodes().firstOrNull { textOf(it).contains(text, ignoreCase = true) }
            ?: throw AssertionError("No \"$text\" on screen; it shows: ${texts()}")

    /** Clicks the node showing [text], or the nearest clickable node around it. */
    fun click(text: String) {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.OnClick)?.action
            ?: throw AssertionError("\"$text\" is not clickable")
        action()
        settle(500)
    }

    /** Long-clicks the node showing [text], or the nearest long-clickable node around it. */
    fun longClick(text: String) {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.OnLongClick)?.action
            ?: throw AssertionError("\"$text\" is not long-clickable")
        action()
        settle(500)
    }

    /** Gives focus to the node showing [text], or the nearest focusable node around it (where a D-pad walk starts). */
    fun focus(text: String) {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsActions.RequestFocus) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.RequestFocus)?.action
            ?: throw AssertionError("\"$text\" is not focusable")
        action()
        settle(300)
    }

    /** Types [value] into the text field labelled or showing [label] ("" for the first text field). */
    fun type(label: String, value: String) {
        var node: SemanticsNode? = if (label.isEmpty()) null else find(label)
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        val field = node ?: nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (label.isEmpty() || n.children.any { textOf(it).contains(label, true) })
        } ?: throw AssertionError("No text field \"$label\"; the screen shows: ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        settle(300)
    }

    /** Whether the node showing [text], or the nearest node around it that says so, is selected. */
    fun isSelected(text: String): Boolean {
        var node: SemanticsNode? = find(text)
        while (node != null && node.config.getOrNull(SemanticsProperties.Selected) == null) node = node.parent
        return node?.config?.getOrNull(SemanticsProperties.Selected) == true
    }

    /** Texts inside the focused node (the remote's cursor), for messages. */
    fun focused(): List<String> {
        val node = nodes().lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) { textOf(n).takeIf { it.isNotBlank() }?.let(out::add); n.children.forEach(::walk) }
        walk(node)
        return out
    }

    /**
     * Presses a key of the remote (down then up) on [activity]'s window. Its Compose view takes the
     * window's focus first, as it does on a device when the window gets focus.
     */
    fun key(activity: Activity, keyCode: Int) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        if (content != null && !content.hasFocus()) content.requestFocus()
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now + 20, KeyEvent.ACTION_UP, keyCode, 0))
        settle(300)
    }

    /** Presses and releases [keyCode] (a D-pad key, Enter…) in the last window, as a remote does: the window's
     *  Compose view takes view focus first, since it only handles keys while focused. */
    fun press(keyCode: Int) {
        // The last window that takes keys: a non-focusable popup (a menu that the screen drives) leaves them to the
        // window under it.
        val view = roots().map { it as View }.last {
            val params = it.rootView.layoutParams as? android.view.WindowManager.LayoutParams
            params == null || params.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
        }
        if (!view.hasFocus()) view.requestFocus()
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        settle(300)
    }

    /** Draws every window (activity, then dialogs over it) into one bitmap and saves it as a PNG. */
    fun snapshot(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        com.jalranor.powtv_mobile.ComposeTree.windows().forEach { root ->
            if (root.width == 0 || root.height == 0) return@forEach
            // Robolectric lays every window out at the origin; a smaller window (a dialog) is
            // centred, as its window gravity puts it on a device.
            val x = if (root === decor) 0f else (decor.width - root.width) / 2f
            val y = if (root === decor) 0f else (decor.height - root.height) / 2f
            canvas.save()
            canvas.translate(x, y)
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
