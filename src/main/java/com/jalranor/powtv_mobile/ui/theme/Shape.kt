package com.jalranor.powtv_mobile.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/// Formas personalizadas con esquinas redondeadas de PowTV.

/**
 * The arguments fill the Material3 Shapes slots in order: extraSmall 6 dp, small 10 dp, medium
 * 14 dp, large 20 dp, extraLarge 28 dp. Reordering them swaps which components get which
 * corner radius.
 */
val shapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)
