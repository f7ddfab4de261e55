/*
 * Maps a list index to the key of the item there.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

class EpgChannelRowKey(
	private val key: (Any) -> Any,
	private val items: List<Any>,
) : (Int) -> Any {

	override fun invoke(index: Int): Any {
		return key(items[index])
	}
}
