// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class SurfaceColors internal constructor(internal val containerColor: Color, internal val contentColor: Color)

object SurfaceDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
    ): SurfaceColors = SurfaceColors(containerColor, contentColor)
}

/** A plain (not focusable) surface: [content] over the container colour, with the content colour. */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(),
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier.clip(shape).background(colors.containerColor), propagateMinConstraints = true) {
        // The content colour goes to material3's LocalContentColor, not to the LocalContentColor
        // of tv-material3 that the library's Surface provides.
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) { content() }
    }
}

class ClickableSurfaceShape internal constructor(internal val shape: Shape)

class ClickableSurfaceColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
)

class ClickableSurfaceScale internal constructor(internal val focusedScale: Float)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)): ClickableSurfaceShape = ClickableSurfaceShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = contentColorFor(focusedContainerColor),
    ): ClickableSurfaceColors = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(focusedScale: Float = 1.1f): ClickableSurfaceScale = ClickableSurfaceScale(focusedScale)
}

/** A focusable, clickable surface. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit,
) {
    // The focused scale is also used while pressed, and no border or glow is drawn. The library's
    // ClickableSurfaceDefaults.scale has a separate pressedScale, which by default is the
    // unfocused scale of 1f.
    FocusSurface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        containerColor = colors.containerColor,
        contentColor = colors.contentColor,
        focusedContainerColor = colors.focusedContainerColor,
        focusedContentColor = colors.focusedContentColor,
        focusedScale = scale.focusedScale,
        pressedScale = scale.focusedScale,
        border = null,
        focusedBorder = null,
        focusedGlow = null,
        content = content,
    )
}
