/*
 * Renders the item at a list index as a 140dp program card that is never marked current; the cast
 * throws if that item is not an EpgProgram.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.EpgProgram

class EpgChannelRowItem(
	private val items: List<Any>,
	private val onClick: () -> Unit,
) {

	@Composable
	fun LazyItemScope.invoke(index: Int) {
		val program = items[index] as EpgProgram
		EpgProgramCard(
			program = program,
			widthDp = 140.dp,
			isCurrent = false,
			onClick = onClick
		)
	}
}
