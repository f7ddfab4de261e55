package com.jalranor.powtv_mobile.ui.screens.settings

/** A category row with its current hidden state, for the hide/show screen. */
data class CategoryVisibilityUi(val name: String, val hidden: Boolean)
