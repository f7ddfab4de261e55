// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
// The focusable, clickable container behind Button, Card and the clickable Surface.
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/** A border [border]; drawn with [shape] when given, else with the component's shape. */
class Border(val border: BorderStroke, val shape: Shape? = null)

/** A shadow of [elevation] in [elevationColor] around a focused component. */
class Glow(val elevationColor: Color, val elevation: Dp)

private val selectKeys = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter)

/**
 * Always focusable (D-pad), clicked by the centre/Enter key (on release) or a tap; when [onLongClick] is given, holding
 * the key (until it repeats) or a long press calls it instead of [onClick]. While focused or pressed it takes
 * the focused colours, border and glow, and scales to [focusedScale] (pressed: [pressedScale]). [content] sees the
 * current content colour as material3's LocalContentColor.
 */
@Composable
internal fun FocusSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    containerColor: Color,
    contentColor: Color,
    focusedContainerColor: Color,
    focusedContentColor: Color,
    focusedScale: Float,
    pressedScale: Float,
    border: Border?,
    focusedBorder: Border?,
    focusedGlow: Glow?,
    onLongClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val interactions = remember { MutableInteractionSource() }
    val keyPress = remember { mutableStateOf<PressInteraction.Press?>(null) }
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val longPressed = remember { mutableStateOf(false) }
    val focused by interactions.collectIsFocusedAsState()
    val pressed by interactions.collectIsPressedAsState()
    /**
     * Pressed takes the focused colours, border and glow here. The library's button, card and
     * surface colour, border and glow classes carry separate pressed values.
     */
    val active = focused || pressed
    val scale by animateFloatAsState(
        targetValue = if (pressed) pressedScale else if (focused) focusedScale else 1f,
        label = "scale",
    )
    val stroke = if (active) focusedBorder ?: border else border
    val glow = if (active) focusedGlow else null

    fun endKeyPress(click: Boolean) {
        val press = keyPress.value ?: return
        keyPress.value = null
        interactions.tryEmit(if (click) PressInteraction.Release(press) else PressInteraction.Cancel(press))
        if (click) currentOnClick()
    }

    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .then(
                if (glow == null) Modifier
                else Modifier.shadow(glow.elevation, shape, ambientColor = glow.elevationColor, spotColor = glow.elevationColor)
            )
            .clip(shape)
            .background(if (active) focusedContainerColor else containerColor)
            .then(if (stroke == null) Modifier else Modifier.border(stroke.border, stroke.shape ?: shape))
            .semantics {
                role = Role.Button
                onClick { currentOnClick(); true }
                if (onLongClick != null) onLongClick { currentOnLongClick?.invoke(); true }
            }
            .onKeyEvent { event ->
                if (event.key !in selectKeys) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> if (keyPress.value == null) {
                        val press = PressInteraction.Press(Offset.Zero)
                        keyPress.value = press
                        longPressed.value = false
                        interactions.tryEmit(press)
                    } else if (event.nativeKeyEvent.repeatCount > 0 && !longPressed.value) {
                        currentOnLongClick?.let { longClick ->
                            longPressed.value = true
                            longClick()
                        }
                    }
                    KeyEventType.KeyUp -> endKeyPress(click = !longPressed.value)
                }
                true
            }
            .pointerInput(interactions) {
                detectTapGestures(
                    onPress = { offset ->
                        val press = PressInteraction.Press(offset)
                        interactions.emit(press)
                        val released = tryAwaitRelease()
                        interactions.emit(if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press))
                    },
                    onTap = { currentOnClick() },
                    onLongPress = if (onLongClick == null) null else { _ -> currentOnLongClick?.invoke() },
                )
            }
            .onFocusChanged { if (!it.isFocused) endKeyPress(click = false) }
            .focusable(interactionSource = interactions),
        propagateMinConstraints = true,
    ) {
        // Only material3's LocalContentColor is provided here. The library's surfaces provide
        // tv-material3's own LocalContentColor, so content that reads the tv local does not see
        // this colour in this stub.
        CompositionLocalProvider(LocalContentColor provides if (active) focusedContentColor else contentColor) {
            content()
        }
    }
}
