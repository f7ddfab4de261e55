/*
 * Draws the details title in 44 sp black-weight type over a soft dark drop shadow.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

@Composable
internal fun TitleText(displayTitle: String) {
        // The 50 sp line height leaves 6 sp between the lines, and text beyond two lines ends in
        // an ellipsis. The shadow is 80% opaque black, offset 4 px downward and blurred with a 12
        // px radius.
        Text(
            text          = displayTitle,
            color         = TextPrimary,
            fontSize      = 44.sp,
            fontWeight    = FontWeight.Black,
            lineHeight    = 50.sp,
            maxLines      = 2,
            overflow      = TextOverflow.Ellipsis,
            style         = TextStyle(
                shadow = Shadow(
                    color      = Color.Black.copy(alpha = 0.8f),
                    offset     = Offset(0f, 4f),
                    blurRadius = 12f,
                ),
            ),
        )
    }
