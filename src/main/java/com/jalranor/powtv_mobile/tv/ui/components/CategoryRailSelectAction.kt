package com.jalranor.powtv_mobile.tv.ui.components

/**
 * Tap / OK sur une catégorie : la sélectionne.
 */
internal class CategoryRailSelectAction(
    private val onSelect: (String) -> Unit, private val cat: String,
) : () -> Unit { override fun invoke() { onSelect(cat) } }
