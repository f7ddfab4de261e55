/*
 * Holds a fixed progress value and returns it on every call.
 */
package com.jalranor.powtv_mobile.ui.screens.home

class ContinueWatchingRatio(
    private val ratio: Float
) : () -> Float {

    override fun invoke(): Float {
        return ratio
    }
}
