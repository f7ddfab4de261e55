/*
 * Key function that ignores its item and always returns null.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

object EpgChannelRowNullKey : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? {
		return null
	}
}
