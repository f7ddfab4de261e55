package com.jalranor.powtv_mobile.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/// Constantes de espaciado y tamano para movil y tableta.
object Dimens {

    // ── Padding / Margin ─────────────────────────────────────────────────────
    val paddingSmall: Dp = 8.dp

    /**
     * The padding scale steps by 8 dp: 8, 16, 24.
     */
    val paddingMedium: Dp = 16.dp

    val paddingLarge: Dp = 24.dp

    // ── Radio de esquina de tarjetas ────────────────────────────────────────────────
    val cardCornerRadius: Dp = 12.dp

    // ── Altura del hero ────────────────────────────────────────────────────────
    val heroHeightMobile: Dp = 620.dp

    /**
     * The tablet hero is shorter than the mobile one (500 dp against 620 dp), so the tablet value
     * is not a scaled-up mobile value.
     */
    val heroHeightTablet: Dp = 500.dp

    // Both poster sizes keep a 5:7 ratio: 150×210 and 200×280 are both height = width × 1.4.
    // Change width and height together to keep that shape.
    // ── Anchura del poster ───────────────────────────────────────────────
    val posterWidthMobile: Dp = 150.dp

    val posterWidthTablet: Dp = 200.dp

    // ── Altura del poster ─────────────────────────────────────────────────────
    val posterHeightMobile: Dp = 210.dp

    val posterHeightTablet: Dp = 280.dp

    // ── Anchura de las tarjetas contenido destacado ──────────────────────────────────
    val featuredCardWidthMobile: Dp = 300.dp

    val featuredCardWidthTablet: Dp = 400.dp

    // Live cards are not exactly proportional across devices: 170×110 is about 1.55:1 and
    // 240×150 is 1.6:1.
    // ── Anchura / Altura de las tarjetas en Vivo ──────────────────────────────────────────────
    val liveCardWidthMobile: Dp = 170.dp

    val liveCardWidthTablet: Dp = 240.dp

    val liveCardHeightMobile: Dp = 110.dp

    val liveCardHeightTablet: Dp = 150.dp

    // Retardo del desplazamiento automatico del carrusel, en milisegundos
    // A plain millisecond count, not a Dp: 5000 ms is 5 seconds between automatic carousel
    // moves.
    val carouselAutoScrollDelay: Long = 5000L
}
