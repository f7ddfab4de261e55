/*
 * Holds a user's username and name; either can be null, and both default to null.
 */
package com.jalranor.powtv_mobile.data.trakt

data class TraktUser(
    val username: String? = null,
    val name: String? = null,
)
