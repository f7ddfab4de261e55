/*
 * Profile record exchanged with Supabase under snake_case JSON keys; every field except id and
 * name may be absent and defaults to null.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class SupabaseUserProfile(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("avatar_key")
    val avatarKey: String? = null,

    @SerializedName("color")
    val color: Int? = null,

    @SerializedName("pin_hash")
    val pinHash: String? = null,

    @SerializedName("position")
    val position: Int? = null
)
