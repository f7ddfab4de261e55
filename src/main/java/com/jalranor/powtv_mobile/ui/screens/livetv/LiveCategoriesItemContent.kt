/*
 * Draws one category row of a lazy list as a full-width card with rounded corners and a minimum
 * height. It looks the category up by index in items, sends it to onCategoryClick when tapped, and
 * has CategoryCardContent draw the card's body for the same category.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LiveCategoriesItemContent(
    private val items: List<String>,
    private val onCategoryClick: Function1<String, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the lazy list must take its item count from this same
        // list.
        val category = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 58.dp)
                .clickable {
                    onCategoryClick(category)
                },
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            with(CategoryCardContent(category)) { invoke() }
        }
    }
}
