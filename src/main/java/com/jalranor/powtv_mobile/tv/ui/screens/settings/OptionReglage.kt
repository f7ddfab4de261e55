/*
 * Holds one settings option: a label and an optional description.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

data class OptionReglage(val libelle: String, val description: String? = null)
