package com.jalranor.powtv_mobile.ui.viewmodel

/** Builds the UI list of categories: saved category order preferred, categories missing from it appended. */
internal class CategoryItemsMapper {
    operator fun invoke(
        raw: List<String>,
        hiddenSet: Set<String>,
        lockedSet: Set<String>,
        order: List<String>,
    ): List<SettingsViewModel.CategoryManageUi> {
        // Example: raw [A,B,C] and order [C,X,A] give [C,A,B].
        val orderSet = order.toSet()
        // Saved names missing from raw are dropped.
        val ordered = order.filter { it in raw }
        // Unsaved categories go last, in raw order.
        val newCategories = raw.filter { it !in orderSet }
        val final = ordered + newCategories
        return final.map { cat ->
            SettingsViewModel.CategoryManageUi(
                cat,
                cat in hiddenSet,
                cat in lockedSet,
            )
        }
    }
}
