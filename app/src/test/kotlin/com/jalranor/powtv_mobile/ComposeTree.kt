package com.jalranor.powtv_mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Reads and drives what Compose shows under Robolectric through the semantics tree of every window
 * (activities and dialogs), since androidx.compose.ui:ui-test isn't served here.
 */
object ComposeTree {

    /**
     * Lets coroutines, frames and animations run for [millis] of fake time. Each step also measures and
     * places what changed: Compose does that when it draws, and nothing is drawn under Robolectric.
     */
    fun settle(millis: Long = 2_000) {
        restartMainDispatcher()
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots().forEach { it.measureAndLayoutForTest() }
            Thread.sleep(2)
            left -= 50
        }
    }

    /** Settles until [predicate] holds (background work included), or fails after [millis] of real time. */
    fun waitFor(what: String, millis: Long = 15_000, predicate: () -> Boolean) {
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

    /** Every window's root view (activities, dialogs, popups), as the framework's window manager keeps them. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").run { isAccessible = true; get(instance) } as List<View>).toList()
    }

    private fun roots(): List<ViewRootForTest> {
        val out = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach(::walk)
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

    /** Types [value] into the text field labelled or showing [label]. */
    fun type(label: String, value: String) {
        var node: SemanticsNode? = find(label)
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        val field = node ?: nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && n.children.any { textOf(it).contains(label, true) }
        } ?: throw AssertionError("No text field \"$label\"; the screen shows: ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        settle(300)
    }
}
