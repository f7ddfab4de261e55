/*
 * Holds one guide channel: its id, display name and optional icon.
 */
package com.jalranor.powtv_mobile.data.model

data class EpgChannel(val id: String, val name: String, val icon: String? = null)
