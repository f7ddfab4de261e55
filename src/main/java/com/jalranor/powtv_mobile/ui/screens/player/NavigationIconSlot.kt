/*
 * Draws the player overlay's leading row, which holds a back arrow button followed by an optional
 * one-line title chip. The class keeps the NavController and a title State and is called as a
 * composable through operator invoke. Because the row reads the title State during composition, it
 * redraws when that State changes. A click on the arrow goes through the companion helper, which
 * pops one entry off the navigation back stack.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The class is private, so only code in this file can construct or invoke it; it carries no state
 * of its own beyond the two references it is given.
 */
private class NavigationIconSlot(
    private val navController: NavController,
    private val displayTitle: State<String?>,
) {

    @Composable
    operator fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button's only action is navController.popBackStack(), routed through the companion
            // helper.
            PlayerIconButton({ popBackStackOnClick(navController) }) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            // Reading the State inside composition subscribes this row, so setting the title to
            // null or blank later removes the chip on the next recomposition.
            val title = displayTitle.value
            // The title chip is only shown when there is something to display.
            if (!title.isNullOrBlank()) {
                // The gradient runs left to right from 65% opaque black to fully transparent,
                // which puts the darkest backing behind the start of the text where the title
                // begins.
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(Color.Black.copy(alpha = 0.65f), Color.Transparent),
                            ),
                            shape = RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    // With maxLines of 1 and ellipsis overflow, a long title is cut to a single
                    // line ending in an ellipsis instead of wrapping and growing the chip.
                    Text(
                        text = displayTitle.value ?: "",
                        color = Color.White.copy(alpha = 0.92f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Takes the controller as a parameter instead of reading the instance field, so it can be
         * called without an instance.
         */
        fun popBackStackOnClick(navController: NavController) {
            navController.popBackStack()
        }
    }
}
