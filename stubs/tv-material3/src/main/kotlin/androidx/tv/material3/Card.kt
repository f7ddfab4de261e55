// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class CardShape internal constructor(internal val shape: Shape)

class CardColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
)

class CardScale internal constructor(internal val focusedScale: Float)

class CardBorder internal constructor(internal val border: Border?, internal val focusedBorder: Border?)

class CardGlow internal constructor(internal val focusedGlow: Glow?)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)): CardShape = CardShape(shape)

    /** Focused colours default to the unfocused ones: a card shows focus by scale and border. */
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
    ): CardColors = CardColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(focusedScale: Float = 1.1f): CardScale = CardScale(focusedScale)

    @Composable
    fun border(
        border: Border? = null,
        focusedBorder: Border? = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.onSurface)),
    ): CardBorder = CardBorder(border, focusedBorder)

    fun glow(focusedGlow: Glow? = null): CardGlow = CardGlow(focusedGlow)
}

/** A focusable card: [content] in a column; [onLongClick] runs on a held select key or a long press. */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    glow: CardGlow = CardDefaults.glow(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // While pressed, this card keeps its focused scale, because pressedScale is given
    // focusedScale. The library's CardDefaults.scale takes a separate pressedScale, and by default
    // that value is the unfocused scale of 1f.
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
        border = border.border,
        focusedBorder = border.focusedBorder,
        focusedGlow = glow.focusedGlow,
        onLongClick = onLongClick,
    ) {
        Column(content = content)
    }
}
