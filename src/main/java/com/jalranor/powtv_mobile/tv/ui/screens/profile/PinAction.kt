/*
 * Models a PIN change: keep the current PIN, remove it, or set a new one.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

internal sealed interface PinAction {
    data object Keep : PinAction
    data object Remove : PinAction
    data class Set(val pin: String) : PinAction
}
