package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text

/**
 * Bouton compact pour les dialogues de la TV, avec un état mis en avant
 * (`focused`) : fond doux et libellé dans la couleur de marque. Une action destructrice
 * (`isDestructive`) garde son libellé dans la couleur de marque.
 */
@Composable
fun TvDialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focused: Boolean = false,
    isDestructive: Boolean = false,
) {
    val brand = Color(0xFFE50914)
    val muted = Color(0xFFECECEC)
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (focused) brand.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.08f),
            contentColor = if (focused || isDestructive) brand else muted,
            focusedContainerColor = brand,
            focusedContentColor = Color.White,
        ),
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 2.dp),
        )
    }
}
