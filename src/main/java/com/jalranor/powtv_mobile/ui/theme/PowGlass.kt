/*
 * Holds the shared translucent-white colors, the corner shapes and three remembered haze styles
 * that the glass modifiers choose from. The input and card entries are aliases of earlier values,
 * so they follow any change to those values.
 */
package com.jalranor.powtv_mobile.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

/** 玻璃材质共用的颜色、形状与 haze 样式。 */
object PowGlass {
    val fillSubtle: Color = Color.White.copy(alpha = 0.08f)
    val fillRegular: Color = Color.White.copy(alpha = 0.12f)
    val fillStrong: Color = Color.White.copy(alpha = 0.18f)
    val dialogBg: Color = Color(0xFF1A1A1F)
    val border: Color = Color.White.copy(alpha = 0.22f)
    val borderHair: Color = Color.White.copy(alpha = 0.18f)
    val borderHaiest: Color = Color.White.copy(alpha = 0.1f)
    // Fond et contour des champs de saisie, fond des touches et cartes des dialogues.
    val inputBg: Color = fillSubtle
    val inputBorder: Color = borderHair
    val cardBg: Color = fillRegular
    val shape: RoundedCornerShape = RoundedCornerShape(16.dp)
    val shapeLarge: RoundedCornerShape = RoundedCornerShape(24.dp)
    val shapePill: RoundedCornerShape = RoundedCornerShape(32.dp)
    val shapeCircle: RoundedCornerShape = CircleShape

    /**
     * remember has no keys, so each call site builds its style once and keeps it across
     * recompositions; the three styles differ only in their colors and their last two numbers.
     */
    @Composable
    fun ultraStyle(): HazeStyle =
        remember {
            HazeStyle(Color.Black, HazeTint(fillSubtle), 40.dp, 0.12f)
        }

    @Composable
    fun thinStyle(): HazeStyle =
        remember {
            HazeStyle(Color.Black, HazeTint(fillRegular), 28.dp, 0.08f)
        }

    @Composable
    fun redStyle(): HazeStyle =
        remember {
            // Unlike the other two styles, this one uses the accent red as its background and a
            // red tint at 0.55 alpha, which matches the red button's fill.
            HazeStyle(PowAccentRed, HazeTint(PowAccentRed.copy(alpha = 0.55f)), 32.dp, 0.08f)
        }
}
