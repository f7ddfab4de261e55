/*
 * Pairs the hidden category set with the full category list, unchanged.
 */
package com.jalranor.powtv_mobile.ui.screens.series

internal suspend fun combineHiddenCategories(hidden: Set<String>, all: List<String>) = hidden to all
