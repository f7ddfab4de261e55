package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

// Item content for the season row: one pill button per season number.
internal fun SeasonItemContent(
    items: List<Int>,
    viewModel: DetailsViewModel,
    selectedSeason: State<Int?>,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val s = items[index]
    val isSelected = selectedSeason.value == s
    
    Button(
        onClick = SelectSeasonAction(viewModel, s),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(50)),
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) AccentRed else BgGlass,
            contentColor = TextPrimary,
            focusedContainerColor = AccentRed,
            focusedContentColor = TextPrimary,
        ),
        border = ButtonDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, if (isSelected) Color.Transparent else SurfaceBorder)
            ),
            focusedBorder = Border(
                border = BorderStroke(2.dp, Color.White)
            )
        ),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 10.dp),
    ) {
        // Season 2 reads as the season_n string. A null selectedSeason leaves every pill unselected. Focused pills
        // take AccentRed with a white 2dp border whether selected or not, so the selected state
        // shows in the container and border only while unfocused. The label also receives
        // isSelected, taken from the same comparison.
        SeasonLabel(s, isSelected = isSelected)
    }
}
