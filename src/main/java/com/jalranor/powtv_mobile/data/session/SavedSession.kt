package com.jalranor.powtv_mobile.data.session

/** Session enregistrée. */
data class SavedSession(
    val id: String?,
    val loginType: LoginType?,
    val m3uUrl: String?,
    val baseUrl: String?,
    val username: String?,
    val password: String?,
    val profileName: String? = null,
    val profileColor: Int? = null
)
