package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

// A playlist model from Supabase
data class SupabasePlaylist(
    @SerializedName("id") val id: String,
    @SerializedName("playlist_name") val name: String,
    @SerializedName("playlist_type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("is_protected") val isProtected: Boolean
)
