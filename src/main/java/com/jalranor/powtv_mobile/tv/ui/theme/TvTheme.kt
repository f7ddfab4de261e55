/*
 * Supplies the TV Material 3 theme: one dark color scheme and one set of rounded shapes, built
 * once as private top-level values and passed to MaterialTheme, so composables inside TvTheme's
 * content read these tokens.
 */
package com.jalranor.powtv_mobile.tv.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Shapes
import androidx.tv.material3.darkColorScheme

/**
 * Only the listed roles are overridden and the rest keep the darkColorScheme defaults. Color takes
 * ARGB, so surfaceVariant's 0x40 alpha makes it a translucent white over what lies beneath, not an
 * opaque gray.
 */
private val NextvDarkColorScheme = darkColorScheme(
    // Couleurs principales
    primary = Color(0xFFE50914),     // Accent Rouge (vif)
    onPrimary = Color(0xFFFFFFFF),

    // Backgrounds
    background = Color(0xFF000000), // Fond le plus sombre (Contenu principal)
    onBackground = Color(0xFFFFFFFF),
    surface = Color(0xFF141414),    // Fond légèrement moins sombre (Sidebar/Surfaces)
    onSurface = Color(0xFFFFFFFF),
    
    // Surface Variants (Pour boutons, cartes, focus)
    surfaceVariant = Color(0x40FFFFFF), 
    onSurfaceVariant = Color(0xFFE0E0E0),
)

private val NextvShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(10.dp),
    large = RoundedCornerShape(14.dp),
    extraLarge = RoundedCornerShape(18.dp)
)

@Composable
fun TvTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = NextvDarkColorScheme,
        shapes = NextvShapes,
        content = content
    )
}
