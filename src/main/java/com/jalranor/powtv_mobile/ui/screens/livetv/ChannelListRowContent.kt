/*
 * Draws one channel row: a 52dp rounded logo box, a text column with the channel name and, when a
 * program is known, its title and a thin progress bar, then two icon buttons that only forward
 * taps to the supplied callbacks. The composable is an extension on ColumnScope, so it can only be
 * called inside a Column, and the logo and icon helpers are built afresh on each recomposition.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

class ChannelListRowContent(
	private val onPersonalListClick: () -> Unit,
	private val onFavoriteClick: () -> Unit,
	private val channel: PlaylistItem,
	private val program: EpgProgram?,
) {

	@Composable
	fun ColumnScope.invoke() {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(12.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			Surface(
				modifier = Modifier.size(52.dp),
				shape = RoundedCornerShape(12.dp),
				color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f)
			) {
				ChannelListRowLogo(channel).invoke()
			}

			// The text column after this spacer is weighted at 1f, so it gets the width the logo,
			// spacers and buttons leave, and long single-line texts ellipsize instead of pushing
			// the buttons out.
			Spacer(modifier = Modifier.width(12.dp))

			// Tekst
			Column(
				modifier = Modifier.weight(1f)
			) {
				Text(
					text = channel.name,
					style = MaterialTheme.typography.titleSmall,
					color = MaterialTheme.colorScheme.onSurface,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis
				)
				// With no program only the name shows; title and bar always appear together.
				if (program != null) {
					Spacer(modifier = Modifier.height(4.dp))

					Text(
						text = program.title,
						style = MaterialTheme.typography.bodySmall,
						color = MaterialTheme.colorScheme.primary,
						maxLines = 1,
						overflow = TextOverflow.Ellipsis
					)

					Spacer(modifier = Modifier.height(4.dp))

					// The progress lambda is read by the indicator, which fills that fraction of
					// the row width.
					LinearProgressIndicator(
						progress = { program.progress },
						modifier = Modifier
							.fillMaxWidth()
							.height(2.dp),
						color = MaterialTheme.colorScheme.primary,
						trackColor = MaterialTheme.colorScheme.surfaceVariant
					)
				}
			}

			// Przyciski
			IconButton(onClick = { onPersonalListClick() }) {
				PersonalListTransition(channel).invoke()
			}

			IconButton(onClick = { onFavoriteClick() }) {
				FavoriteTransition(channel).invoke()
			}
		}
	}
}
