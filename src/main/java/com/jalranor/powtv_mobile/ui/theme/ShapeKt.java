package com.jalranor.powtv_mobile.ui.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.Shapes;
import androidx.compose.ui.unit.Dp;

/// Formas personalizadas con esquinas redondeadas de PowTV.
public final class ShapeKt {

    /**
     * The arguments fill the Material3 Shapes slots in order: extraSmall 6 dp, small 10 dp, medium
     * 14 dp, large 20 dp, extraLarge 28 dp. Reordering them swaps which components get which
     * corner radius.
     */
    private static final Shapes shapes = new Shapes(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(6)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(10)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(14)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(20)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(28)));

    public static final Shapes getShapes() {
        return shapes;
    }
}
