// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
package androidx.tv.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class ButtonShape internal constructor(internal val shape: Shape)

class ButtonColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
)

class ButtonScale internal constructor(internal val focusedScale: Float, internal val pressedScale: Float)

class ButtonGlow internal constructor(internal val focusedGlow: Glow?)

class ButtonBorder internal constructor(internal val border: Border?, internal val focusedBorder: Border?)

object ButtonDefaults {
    fun shape(shape: Shape = RoundedCornerShape(50)): ButtonShape = ButtonShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.surface,
    ): ButtonColors = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(focusedScale: Float = 1.1f, pressedScale: Float = 1f): ButtonScale = ButtonScale(focusedScale, pressedScale)

    fun glow(focusedGlow: Glow? = null): ButtonGlow = ButtonGlow(focusedGlow)

    /** [focusedBorder] defaults to [border]. */
    fun border(border: Border? = null, focusedBorder: Border? = border): ButtonBorder = ButtonBorder(border, focusedBorder)
}

/** A focusable button: [content] in a row, centred, inside [contentPadding]. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    scale: ButtonScale = ButtonDefaults.scale(),
    glow: ButtonGlow = ButtonDefaults.glow(),
    shape: ButtonShape = ButtonDefaults.shape(),
    colors: ButtonColors = ButtonDefaults.colors(),
    border: ButtonBorder = ButtonDefaults.border(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // The library's Button also takes enabled and onLongClick; this one takes neither and passes
    // no long-click handler, so it is always enabled, and a held select key or a long touch still
    // ends in onClick on release.
    FocusSurface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        containerColor = colors.containerColor,
        contentColor = colors.contentColor,
        focusedContainerColor = colors.focusedContainerColor,
        focusedContentColor = colors.focusedContentColor,
        focusedScale = scale.focusedScale,
        pressedScale = scale.pressedScale,
        border = border.border,
        focusedBorder = border.focusedBorder,
        focusedGlow = glow.focusedGlow,
    ) {
        // This sets material3's LocalTextStyle through material3's ProvideTextStyle, not the
        // text-style local of tv-material3 that the library's Button sets.
        ProvideTextStyle(MaterialTheme.typography.labelLarge) {
            Row(
                Modifier.padding(contentPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}
