// Small replacement of androidx.tv:tv-material3 (not served here), with only the members the TV app calls.
// The theme is Compose material3's, so these components and the material3 ones the app also uses share it.
package androidx.tv.material3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Marks the APIs that the real library calls experimental; none here needs it. */
@RequiresOptIn(message = "Experimental tv-material3 API")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/** The corner shapes of the theme (extraSmall to extraLarge). */
typealias Shapes = androidx.compose.material3.Shapes

/** A dark colour scheme from the colours the TV theme sets. */
fun darkColorScheme(
    primary: Color,
    onPrimary: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    surfaceVariant: Color,
    onSurfaceVariant: Color,
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary,
    onPrimary = onPrimary,
    background = background,
    onBackground = onBackground,
    surface = surface,
    onSurface = onSurface,
    surfaceVariant = surfaceVariant,
    onSurfaceVariant = onSurfaceVariant,
)

/** Applies the colour scheme and shapes to [content]. */
@Composable
fun MaterialTheme(colorScheme: ColorScheme, shapes: Shapes, content: @Composable () -> Unit) {
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, shapes = shapes, content = content)
}

/** The current theme's values. */
object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.colorScheme

    val typography: Typography
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.typography
}
