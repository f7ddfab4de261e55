/*
 * Holds reusable composable lambdas, each stored once as a val in an object named after the
 * component that uses it, so callers share one instance instead of building a new lambda on every
 * recomposition. They cover shimmer placeholders, the playlist switch icon, labels for the
 * full-screen loading screen, an image loading slot and a sheet handle. Strings resolve through
 * stringResource during composition, so they follow the current locale.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.jalranor.powtv_mobile.R

internal object ComposableSingletonsShimmerSections {
    val lambda1: @Composable ColumnScope.() -> Unit = @Composable {
        ShimmerEffect(modifier = Modifier.fillMaxSize())
    }
}

internal object ComposableSingletonsPlaylistSwitchButton {
    val lambda1: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = stringResource(R.string.playlist_switch),
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}

internal object ComposableSingletonsChargementPleinEcran {
    /**
     * The RowScope receiver lets these labels be passed to row-scoped content slots, such as a
     * Material 3 Button's content.
     */
    val lambda1: @Composable RowScope.() -> Unit = @Composable {        Text(
            text = stringResource(R.string.retry),
            fontWeight = FontWeight.SemiBold
        )
    }
    val lambda2: @Composable RowScope.() -> Unit = @Composable {        Text(
            text = stringResource(R.string.playlist_switch),
            color = Color.White
        )
    }
    /**
     * The 0.6 alpha dims this label next to the full-white switch label above.
     */
    val lambda3: @Composable RowScope.() -> Unit = @Composable {        Text(
            text = stringResource(R.string.catalogue_continuer),
            color = Color.White.copy(alpha = 0.6f)
        )
    }
}

internal object ComposableSingletonsPremium {
    val lambda1: @Composable RowScope.() -> Unit = @Composable {    }
    /**
     * Coil calls this only while the image is in the Loading state, and the shimmer fills the
     * image bounds until then.
     */
    val lambda2: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = @Composable {
        ShimmerBox(modifier = Modifier.fillMaxSize())
    }
}

internal object ComposableSingletonsTraktSheet {
    val lambda1: @Composable () -> Unit = @Composable {        Box(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // The width is fixed at 38 dp first, so the later size call supplies only the 4 dp
            // height, giving a 38 by 4 dp bar; CircleShape rounds its short ends, and background
            // comes after clip so the fill stays inside them.
            Box(
                modifier = Modifier
                    .width(38.dp).clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.25f))
                    .size(38.dp, 4.dp)
            )
        }
    }
}
