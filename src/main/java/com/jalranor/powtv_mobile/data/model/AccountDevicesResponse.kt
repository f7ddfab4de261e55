/*
 * Wraps an account's device links; the list stays null when the JSON has no "devices" key.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class AccountDevicesResponse(
    @SerializedName("devices") val devices: List<AccountDeviceLink>?,
)
