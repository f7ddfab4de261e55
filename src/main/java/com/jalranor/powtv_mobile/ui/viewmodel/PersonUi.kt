/*
 * Immutable value holding a name plus a nullable role and profile URL.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

data class PersonUi(
	val name: String,
	val role: String?,
	val profileUrl: String?
)
