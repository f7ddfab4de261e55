package com.jalranor.powtv_mobile.ui.theme;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.Dp;

/// Constantes de espaciado y tamano para movil y tableta.
@StabilityInferred(parameters = 1)
public final class Dimens {

    public static final int $stable = 0;

    // ── Padding / Margin ─────────────────────────────────────────────────────
    private static final float PaddingSmall = Dp.constructor_impl(8);

    /**
     * The padding scale steps by 8 dp: 8, 16, 24.
     */
    private static final float PaddingMedium = Dp.constructor_impl(16);

    private static final float PaddingLarge = Dp.constructor_impl(24);

    // ── Radio de esquina de tarjetas ────────────────────────────────────────────────
    private static final float CardCornerRadius = Dp.constructor_impl(12);

    // ── Altura del hero ────────────────────────────────────────────────────────
    private static final float HeroHeightMobile = Dp.constructor_impl(620);

    /**
     * The tablet hero is shorter than the mobile one (500 dp against 620 dp), so the tablet value
     * is not a scaled-up mobile value.
     */
    private static final float HeroHeightTablet = Dp.constructor_impl(500);

    // ── Anchura del poster ───────────────────────────────────────────────
    private static final float PosterWidthMobile;

    private static final float PosterWidthTablet;

    // ── Altura del poster ─────────────────────────────────────────────────────
    private static final float PosterHeightMobile;

    private static final float PosterHeightTablet;

    // ── Anchura de las tarjetas contenido destacado ──────────────────────────────────
    private static final float FeaturedCardWidthMobile;

    private static final float FeaturedCardWidthTablet;

    // ── Anchura / Altura de las tarjetas en Vivo ──────────────────────────────────────────────
    private static final float LiveCardWidthMobile;

    private static final float LiveCardWidthTablet;

    private static final float LiveCardHeightMobile;

    private static final float LiveCardHeightTablet;

    // Retardo del desplazamiento automatico del carrusel, en milisegundos
    private static final long CarouselAutoScrollDelay;

    static {
        // Both poster sizes keep a 5:7 ratio: 150×210 and 200×280 are both height = width × 1.4.
        // Change width and height together to keep that shape.
        PosterWidthMobile = Dp.constructor_impl(150);
        PosterWidthTablet = Dp.constructor_impl(200);
        PosterHeightMobile = Dp.constructor_impl(210);
        PosterHeightTablet = Dp.constructor_impl(280);
        FeaturedCardWidthMobile = Dp.constructor_impl(300);
        FeaturedCardWidthTablet = Dp.constructor_impl(400);
        // Live cards are not exactly proportional across devices: 170×110 is about 1.55:1 and
        // 240×150 is 1.6:1.
        LiveCardWidthMobile = Dp.constructor_impl(170);
        LiveCardWidthTablet = Dp.constructor_impl(240);
        LiveCardHeightMobile = Dp.constructor_impl(110);
        LiveCardHeightTablet = Dp.constructor_impl(150);
        // A plain millisecond count, not a Dp: 5000 ms is 5 seconds between automatic carousel
        // moves.
        CarouselAutoScrollDelay = 5000L;
    }

    /**
     * The only instance. The private constructor below stops any other from being created.
     */
    public static final Dimens INSTANCE = new Dimens();

    private Dimens() {
    }

    /**
     * The getters return the raw float that Dp.constructor_impl produced for each size, not a
     * boxed Dp.
     */
    public final float getCardCornerRadius_D9Ej5fM() {
        return CardCornerRadius;
    }

    public final long getCarouselAutoScrollDelay() {
        return CarouselAutoScrollDelay;
    }

    public final float getFeaturedCardWidthMobile_D9Ej5fM() {
        return FeaturedCardWidthMobile;
    }

    public final float getFeaturedCardWidthTablet_D9Ej5fM() {
        return FeaturedCardWidthTablet;
    }

    public final float getHeroHeightMobile_D9Ej5fM() {
        return HeroHeightMobile;
    }

    public final float getHeroHeightTablet_D9Ej5fM() {
        return HeroHeightTablet;
    }

    public final float getLiveCardHeightMobile_D9Ej5fM() {
        return LiveCardHeightMobile;
    }

    public final float getLiveCardHeightTablet_D9Ej5fM() {
        return LiveCardHeightTablet;
    }

    public final float getLiveCardWidthMobile_D9Ej5fM() {
        return LiveCardWidthMobile;
    }

    public final float getLiveCardWidthTablet_D9Ej5fM() {
        return LiveCardWidthTablet;
    }

    public final float getPaddingLarge_D9Ej5fM() {
        return PaddingLarge;
    }

    public final float getPaddingMedium_D9Ej5fM() {
        return PaddingMedium;
    }

    public final float getPaddingSmall_D9Ej5fM() {
        return PaddingSmall;
    }

    public final float getPosterHeightMobile_D9Ej5fM() {
        return PosterHeightMobile;
    }

    public final float getPosterHeightTablet_D9Ej5fM() {
        return PosterHeightTablet;
    }

    public final float getPosterWidthMobile_D9Ej5fM() {
        return PosterWidthMobile;
    }

    public final float getPosterWidthTablet_D9Ej5fM() {
        return PosterWidthTablet;
    }
}
