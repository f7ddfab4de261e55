package com.jalranor.powtv_mobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** Esquema oscuro de PowTV: acento rojo, violeta secundario, superficies de [Color.kt]. */
private val PowDarkColorScheme = darkColorScheme(
    primary = PowPrimary,
    onPrimary = White,
    primaryContainer = PowPrimaryVariant,
    onPrimaryContainer = White,
    secondary = PowSecondary,
    onSecondary = White,
    background = PowBlack,
    onBackground = White87,
    surface = PowDarkGray,
    onSurface = White87,
    surfaceVariant = PowSurfaceVariant,
    onSurfaceVariant = White60,
    outline = White38,
    error = PowError,
    onError = Black,
)

/** Tema de la app movil: siempre oscuro, con las formas de [shapes]. */
@Composable
fun POWTVMobileTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = PowDarkColorScheme,
        shapes = shapes,
        content = content,
    )
}
