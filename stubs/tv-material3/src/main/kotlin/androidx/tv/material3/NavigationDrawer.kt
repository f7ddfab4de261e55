// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
package androidx.tv.material3

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager

enum class DrawerValue { Closed, Open }

/** Whether the drawer is open; [currentValue] is observable state. */
class DrawerState(initialValue: DrawerValue) {
    var currentValue by mutableStateOf(initialValue)
        private set

    fun setValue(drawerValue: DrawerValue) {
        currentValue = drawerValue
    }

    fun open() = setValue(DrawerValue.Open)
}

@Composable
fun rememberDrawerState(initialValue: DrawerValue): DrawerState = remember { DrawerState(initialValue) }

/**
 * [content] with the drawer over its start edge. The drawer opens when focus enters it and closes when focus leaves
 * it; Back in the open drawer moves focus right, to the content, which closes it. While open, [scrimBrush] covers the
 * content. [drawerContent] gets the current value and sizes itself (its size changes are animated).
 */
@Composable
fun ModalNavigationDrawer(
    drawerContent: @Composable (DrawerValue) -> Unit,
    drawerState: DrawerState,
    scrimBrush: Brush,
    content: @Composable () -> Unit,
) {
    val focusManager = LocalFocusManager.current
    val hadFocus = remember { mutableStateOf(false) }
    Box {
        content()
        if (drawerState.currentValue == DrawerValue.Open) {
            Box(Modifier.matchParentSize().background(scrimBrush))
        }
        Box(
            Modifier
                .fillMaxHeight()
                .animateContentSize()
                .onFocusChanged {
                    if (it.hasFocus != hadFocus.value) {
                        hadFocus.value = it.hasFocus
                        drawerState.setValue(if (it.hasFocus) DrawerValue.Open else DrawerValue.Closed)
                    }
                }
                .onKeyEvent { event ->
                    if (event.key != Key.Back || drawerState.currentValue != DrawerValue.Open) return@onKeyEvent false
                    if (event.type == KeyEventType.KeyUp) {
                        // Closed first, so that content focusable only while the drawer is closed can take focus.
                        drawerState.setValue(DrawerValue.Closed)
                        if (!focusManager.moveFocus(FocusDirection.Right)) drawerState.setValue(DrawerValue.Open)
                    }
                    true
                }
                .focusGroup(),
        ) {
            drawerContent(drawerState.currentValue)
        }
    }
}
