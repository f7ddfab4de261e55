package com.jalranor.powtv_mobile.data.update

import android.content.Context
import android.os.Build
import android.util.Log
import com.jalranor.powtv_mobile.data.api.SupabaseService
import com.jalranor.powtv_mobile.data.model.CheckUpdateRequest
import com.jalranor.powtv_mobile.data.model.CheckUpdateResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Asks the backend ("check-update") whether a newer build than this one exists. */
@Singleton
class UpdateRepository @Inject constructor(
    private val supabaseService: SupabaseService,
    @ApplicationContext private val context: Context,
) {
    /** The server's answer, or null when it can't be had. */
    suspend fun checkForUpdate(): CheckUpdateResponse? = runCatching {
        val response = supabaseService.checkUpdate(CheckUpdateRequest(platform(), versionCode()))
        if (response.isSuccessful) response.body() else null
    }.onFailure { Log.w("UpdateRepository", "check-update impossible", it) }.getOrNull()

    // The TV app lives in its own package, and its builds are published apart.
    private fun platform(): String = if (context.packageName.endsWith(".tv")) "android_tv" else "android"

    @Suppress("DEPRECATION")
    private fun versionCode(): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
    }
}
