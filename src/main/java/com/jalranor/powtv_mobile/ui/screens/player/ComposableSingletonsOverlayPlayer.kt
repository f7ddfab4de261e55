package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.SettingsOverscan
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/**
 * Composable singletons for the overlay player.
 *
 * This object holds the lambdas used as composable content in the overlay player UI,
 * so the same instances are reused instead of being recreated.
 *
 * None of these lambdas capture state or parameters; they build the same UI every time.
 */
object ComposableSingletonsOverlayPlayer {

  /** Close icon without content description, tinted white. */
  internal val lambda_1: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Close,
        contentDescription = null,
        tint = Color.White,
      )
    }

  /** "Expand" label (R.string.expand) in white, labelSmall style, padded 8.dp x 4.dp. */
  internal val lambda_2: @Composable () -> Unit =
    {
      androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(R.string.expand),
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
      )
    }

  /** Lock icon described as "unlock" (R.string.unlock), tinted white. */
  internal val lambda_3: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Lock,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.unlock),
        tint = Color.White,
      )
    }

  /** Open lock icon for locking the controls, tinted white. */
  internal val lambda_4: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.LockOpen,
        contentDescription = "Verrouiller",
        tint = Color.White,
      )
    }

  /** Arrow-down icon for collapsing (R.string.collapse), tinted white. */
  internal val lambda_5: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.KeyboardArrowDown,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.collapse),
        tint = Color.White,
      )
    }

  /** Screen rotation icon, tinted white. */
  internal val lambda_6: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.ScreenRotation,
        contentDescription = "Rotation",
        tint = Color.White,
      )
    }

  /** Resize (settings overscan) icon, tinted white. */
  internal val lambda_7: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SettingsOverscan,
        contentDescription = "Redimensionner",
        tint = Color.White,
      )
    }

  /** Video library icon for the episodes (R.string.episodes), tinted white. */
  internal val lambda_8: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.VideoLibrary,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.episodes),
        tint = Color.White,
      )
    }

  /** Zoom-out icon for resetting the zoom (R.string.reset_zoom), tinted white. */
  internal val lambda_9: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.ZoomOut,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.reset_zoom),
        tint = Color.White,
      )
    }

  /** "Skip intro" button label (R.string.skip_intro), bold, labelMedium style. */
  internal val lambda_10: @Composable RowScope.() -> Unit =
    {
      androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(R.string.skip_intro),
        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
        style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
      )
    }

  /** Close icon described as "Fermer", tinted white. */
  internal val lambda_11: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Close,
        contentDescription = "Fermer",
        tint = Color.White,
      )
    }

  /** Rewind 10 seconds icon, 22.dp, tinted white. */
  internal val lambda_12: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Replay10,
        contentDescription = "-10s",
        modifier = Modifier.size(22.dp),
        tint = Color.White,
      )
    }

  /** Forward 10 seconds icon, 22.dp, tinted white. */
  internal val lambda_13: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Forward10,
        contentDescription = "+10s",
        modifier = Modifier.size(22.dp),
        tint = Color.White,
      )
    }

  /** Subtitles icon, 22.dp, tinted white. */
  internal val lambda_14: @Composable () -> Unit =
    {
      androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Subtitles,
        contentDescription = "Sous-titres",
        modifier = Modifier.size(22.dp),
        tint = Color.White,
      )
    }
}
