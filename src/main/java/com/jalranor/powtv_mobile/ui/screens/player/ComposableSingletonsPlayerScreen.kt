package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.SettingsOverscan
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Composable singletons for PlayerScreen.
 *
 * This object holds the lambdas used as composable content in the video player UI,
 * so the same instances are reused instead of being recreated.
 *
 * None of these lambdas capture state or parameters; they build the same UI every time.
 */
object ComposableSingletonsPlayerScreen {

  /** Close icon (R.string.close), 24.dp, tinted white. */
  internal val lambda_1: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Close,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.close),
        modifier = androidx.compose.ui.Modifier.size(24.dp),
        tint = Color.White,
      )
    }

  /** Next episode icon (R.string.next_episode), 24.dp, tinted white. */
  internal val lambda_2: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SkipNext,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.next_episode),
        modifier = androidx.compose.ui.Modifier.size(24.dp),
        tint = Color.White,
      )
    }

  /** Picture-in-Picture icon, 20.dp, tinted white. */
  internal val lambda_3: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.PictureInPicture,
        contentDescription = "PiP",
        modifier = androidx.compose.ui.Modifier.size(20.dp),
        tint = Color.White,
      )
    }

  /** Screen rotation icon, 20.dp, tinted white. */
  internal val lambda_4: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.ScreenRotation,
        contentDescription = "Rotation",
        modifier = androidx.compose.ui.Modifier.size(20.dp),
        tint = Color.White,
      )
    }

  /** Resize (settings overscan) icon, 20.dp, tinted white. */
  internal val lambda_5: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SettingsOverscan,
        contentDescription = "Redimensionner",
        modifier = androidx.compose.ui.Modifier.size(20.dp),
        tint = Color.White,
      )
    }

  /** Zoom-out icon for resetting the zoom (R.string.reset_zoom), 20.dp, tinted white. */
  internal val lambda_6: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.ZoomOut,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.reset_zoom),
        modifier = androidx.compose.ui.Modifier.size(20.dp),
        tint = Color.White,
      )
    }

  /** Next episode icon (R.string.next_episode), 20.dp, tinted white. */
  internal val lambda_7: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SkipNext,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.next_episode),
        modifier = androidx.compose.ui.Modifier.size(20.dp),
        tint = Color.White,
      )
    }

  /** "Cancel" button label (R.string.cancel). */
  internal val lambda_8: @Composable RowScope.() -> Unit =
    {
      androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(R.string.cancel),
      )
    }

  /** "Skip" button content: next icon, 4.dp spacer, then the label (R.string.skip). */
  internal val lambda_9: @Composable RowScope.() -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SkipNext,
        contentDescription = null,
      )
      androidx.compose.foundation.layout.Spacer(
        modifier = androidx.compose.ui.Modifier.width(4.dp)
      )
      androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(R.string.skip)
      )
    }
}
