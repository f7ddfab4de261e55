package com.jalranor.powtv_mobile.ui.theme;

import androidx.compose.ui.graphics.Color;

import java.util.List;

import kotlin.collections.CollectionsKt;

/// Paleta de colores de PowTV: soporte de tema oscuro con acentos rojos y violeta.
public final class ColorKt {

    // Superficies oscuras
    private static final long PowBlack = androidx.compose.ui.graphics.ColorKt.Color(0xFF0A0A0AL);

    /**
     * Values are 0xAARRGGBB. The dark surfaces get lighter in order: 0x0A, 0x12, 0x1E, 0x2D per
     * channel.
     */
    private static final long PowDarkGray = androidx.compose.ui.graphics.ColorKt.Color(0xFF121212L);

    private static final long PowSurface = androidx.compose.ui.graphics.ColorKt.Color(0xFF1E1E1EL);

    private static final long PowSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFF2D2D2DL);

    // Acento de marca
    private static final long PowPrimary;

    // Rojo mas oscuro
    private static final long PowPrimaryVariant;

    // Acento violeta secundario
    private static final long PowSecondary;

    private static final long PowError;

    // Escala de blancos
    private static final long White;

    // Tema principal: rojo
    static {
        // Static initializers run in textual order. PowPrimary is set here before
        // PowGradientPrimary is built from it below. If the gradient moved above this block, it
        // would read PowPrimary while it is still 0.
        PowPrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFFE50914L);
        PowPrimaryVariant = androidx.compose.ui.graphics.ColorKt.Color(0xFFB20710L);
        PowSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF7C4DFFL);
        PowError = androidx.compose.ui.graphics.ColorKt.Color(0xFFCF6679L);
        White = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);
    }

    /**
     * The alpha byte gives the opacity in the name: 0xDE = 222/255 ≈ 87%.
     */
    private static final long White87 = androidx.compose.ui.graphics.ColorKt.Color(0xDEFFFFFFL);

    /**
     * 0x99 = 153/255 = 60% opaque white.
     */
    private static final long White60 = androidx.compose.ui.graphics.ColorKt.Color(0x99FFFFFFL);

    /**
     * 0x61 = 97/255 ≈ 38% opaque white.
     */
    private static final long White38 = androidx.compose.ui.graphics.ColorKt.Color(0x61FFFFFF);

    // Negro puro
    private static final long Black = androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);

    // Fondos oscuros profundos
    private static final long BgDeep = androidx.compose.ui.graphics.ColorKt.Color(0xFF050507L);

    // Transparente
    private static final long Transparent = androidx.compose.ui.graphics.ColorKt.Color(0x00000000);

    // Gradientes utiles
    private static final List<Color> PowGradientPrimary = CollectionsKt.listOf((new Color[]{Color.box_impl(PowPrimary), Color.box_impl(androidx.compose.ui.graphics.ColorKt.Color(0xFF8E0E00L))}));

    /**
     * Goes from fully transparent to 0xCC (204/255 = 80%) black to opaque black, in list order.
     */
    private static final List<Color> PowGradientDark = CollectionsKt.listOf((new Color[]{Color.box_impl(androidx.compose.ui.graphics.ColorKt.Color(0x00000000)), Color.box_impl(androidx.compose.ui.graphics.ColorKt.Color(0xCC000000L)), Color.box_impl(androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L))}));

    public static final long getBgDeep() {
        return BgDeep;
    }

    public static final long getBlack() {
        return Black;
    }

    public static final long getPowBlack() {
        return PowBlack;
    }

    public static final long getPowDarkGray() {
        return PowDarkGray;
    }

    public static final long getPowError() {
        return PowError;
    }

    public static final List<Color> getPowGradientDark() {
        return PowGradientDark;
    }

    public static final List<Color> getPowGradientPrimary() {
        return PowGradientPrimary;
    }

    public static final long getPowPrimary() {
        return PowPrimary;
    }

    public static final long getPowPrimaryVariant() {
        return PowPrimaryVariant;
    }

    public static final long getPowSecondary() {
        return PowSecondary;
    }

    public static final long getPowSurface() {
        return PowSurface;
    }

    public static final long getPowSurfaceVariant() {
        return PowSurfaceVariant;
    }

    public static final long getTransparent() {
        return Transparent;
    }

    public static final long getWhite() {
        return White;
    }

    public static final long getWhite38() {
        return White38;
    }

    public static final long getWhite60() {
        return White60;
    }

    public static final long getWhite87() {
        return White87;
    }
}
