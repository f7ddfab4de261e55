package com.jalranor.powtv_mobile.tv.ui.components

/** Central : si déjà sélectionnée, entre dans la grille ; sinon sélectionne. */
internal class CategoryRailEnterOrSelectAction(
    private val cat: String, private val selected: String,
    private val onEnterGrid: () -> Unit, private val onSelect: (String) -> Unit,
) : () -> Boolean {
    /**
     * Always returns true, so the key press counts as handled in both branches.
     */
    override fun invoke(): Boolean {
        if (cat == selected) onEnterGrid() else onSelect(cat)
        return true
    }
}
