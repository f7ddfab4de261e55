/*
 * Draws one category entry's label inside a row: the category string is shown through
 * translateCategoryTv, and the selected entry is bold while the others stay at normal weight.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv

@Composable
internal fun RowScope.CategoryButtonLabel(
    category: String,
    isSelected: Boolean,
) {
                        // With soft wrapping off and one line allowed, a long translated name is
                        // cut off with an ellipsis instead of making the row taller.
                        Text(
                            text = translateCategoryTv(category),
                            modifier = Modifier.padding(vertical = 6.dp),
                            fontWeight = if (isSelected) androidx.compose.ui.text.font.FontWeight.Bold
                                         else androidx.compose.ui.text.font.FontWeight.Normal,
                            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
