package com.jalranor.powtv_mobile.ui.theme

import androidx.compose.ui.graphics.Color

/// Paleta de colores de PowTV: soporte de tema oscuro con acentos rojos y violeta.

// Superficies oscuras
val PowBlack = Color(0xFF0A0A0A)

/**
 * Values are 0xAARRGGBB. The dark surfaces get lighter in order: 0x0A, 0x12, 0x1E, 0x2D per
 * channel.
 */
val PowDarkGray = Color(0xFF121212)

val PowSurface = Color(0xFF1E1E1E)

val PowSurfaceVariant = Color(0xFF2D2D2D)

// Tema principal: rojo
// Acento de marca
val PowPrimary = Color(0xFFE50914)

// Rojo mas oscuro
val PowPrimaryVariant = Color(0xFFB20710)

// Acento violeta secundario
val PowSecondary = Color(0xFF7C4DFF)

val PowError = Color(0xFFCF6679)

// Escala de blancos
val White = Color(0xFFFFFFFF)

/**
 * The alpha byte gives the opacity in the name: 0xDE = 222/255 ≈ 87%.
 */
val White87 = Color(0xDEFFFFFF)

/**
 * 0x99 = 153/255 = 60% opaque white.
 */
val White60 = Color(0x99FFFFFF)

/**
 * 0x61 = 97/255 ≈ 38% opaque white.
 */
val White38 = Color(0x61FFFFFF)

// Negro puro
val Black = Color(0xFF000000)

// Fondos oscuros profundos
val BgDeep = Color(0xFF050507)

// Transparente
val Transparent = Color(0x00000000)

// Gradientes utiles
// Top-level properties initialise in textual order: PowPrimary is set above, before this
// gradient is built from it. If the gradient moved above PowPrimary, it would read it while it
// is still 0.
val PowGradientPrimary = listOf(PowPrimary, Color(0xFF8E0E00))

/**
 * Goes from fully transparent to 0xCC (204/255 = 80%) black to opaque black, in list order.
 */
val PowGradientDark = listOf(Color(0x00000000), Color(0xCC000000), Color(0xFF000000))
