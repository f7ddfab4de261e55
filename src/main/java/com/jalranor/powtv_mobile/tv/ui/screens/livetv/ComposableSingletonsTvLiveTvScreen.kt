/*
 * Keeps six composable lambdas as object-level values, so each call site reuses the same lambda
 * instance instead of building a new one. Four of them take a RowScope receiver and lay out an
 * optional icon, an 8 dp spacer and a localized label side by side. The other two take an
 * AnimatedContentScope receiver plus a Boolean state and choose between two 18 dp icons. All icons
 * pass a null contentDescription, so accessibility services get no description from the icon
 * itself.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Movie
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

object ComposableSingletonsTvLiveTvScreen {
    /**
     * The RowScope receiver places the icon, the 8 dp spacer and the label in a row, in that
     * order.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.DateRange, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.full_guide))
    }

    /**
     * Uses the same icon, 8 dp gap and label layout as lambda1, with the close icon and label
     * instead.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Close, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.close))
    }

    /**
     * Shows only the label, with no icon and no spacer.
     */
    internal val lambda3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.guide))
    }

    /**
     * Unlike lambda1 and lambda2, this icon is fixed at 18 dp, the same size as the icons in
     * lambda5 and lambda6.
     */
    internal val lambda4: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Movie, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.replay))
    }

    // Check icon when added, plus icon otherwise
    internal val lambda5: @Composable AnimatedContentScope.(Boolean) -> Unit = { added ->
        Icon(
            if (added) Icons.Default.Check else Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    // Filled heart when favorite, outlined heart otherwise
    internal val lambda6: @Composable AnimatedContentScope.(Boolean) -> Unit = { favorite ->
        Icon(
            if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
}
