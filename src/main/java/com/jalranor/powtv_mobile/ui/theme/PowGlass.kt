package com.jalranor.powtv_mobile.ui.theme

import a.BrushFactory
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import n7.l
import n7.n_2

/** 玻璃材质共用的颜色、形状与 haze 样式。 */
object PowGlass {
    val FillSubtle: Color = Color.White.copy(alpha = 0.08f)
    val FillRegular: Color = Color.White.copy(alpha = 0.12f)
    val FillStrong: Color = Color.White.copy(alpha = 0.18f)
    val DialogBg: Color = Color(0xFF1A1A1F)
    val Border: Color = Color.White.copy(alpha = 0.22f)
    val BorderHair: Color = Color.White.copy(alpha = 0.18f)
    val BorderHaiest: Color = Color.White.copy(alpha = 0.1f)
    val Shape: RoundedCornerShape = RoundedCornerShape(16.dp)
    val ShapeLarge: RoundedCornerShape = RoundedCornerShape(24.dp)
    val ShapePill: RoundedCornerShape = RoundedCornerShape(32.dp)
    /**
     * CircleShape is a RoundedCornerShape at 50%, which lets the overlay read its radius as half
     * the shorter side.
     */
    val ShapeCircle: RoundedCornerShape = CircleShape

    /**
     * remember has no keys and every argument is a constant. Each call site builds its style once
     * and keeps it across recompositions.
     */
    @Composable
    fun ultraStyle(): l =
        remember {
            l(Color.Black, BrushFactory.toBrush(n_2(FillSubtle)), 40.dp, 0.12f)
        }

    @Composable
    fun thinStyle(): l =
        remember {
            l(Color.Black, BrushFactory.toBrush(n_2(FillRegular)), 28.dp, 0.08f)
        }

    @Composable
    fun redStyle(): l =
        remember {
            // The red style reuses glassButtonRed's fallback fill colour.
            l(PowAccentRed, BrushFactory.toBrush(n_2(PowAccentRed.copy(alpha = 0.55f))), 32.dp, 0.08f)
        }
}
