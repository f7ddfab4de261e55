/*
 * Derives a MAC-style identifier for the device. It tries the DRM unique ID first, then the
 * Android ID, then a random value kept in shared preferences, and the first non-null result wins.
 * The two hashed sources give the same string for the same input. The random fallback is generated
 * once and persisted.
 */
package com.jalranor.powtv_mobile.util

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceUtils {

    fun getVirtualMac(context: Context): String {
        return getMacFromMediaDrm()
            ?: getMacFromAndroidId(context)
            ?: getOrCreateRandomMac(context)
    }

    private fun getMacFromAndroidId(context: Context): String? {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Null, blank and one fixed value are rejected, so the chain falls through to the
            // random fallback.
            if (androidId != null && androidId.isNotBlank() && androidId != "9774d56d682e549c") {
                hashToMac(androidId.toByteArray())
            } else null
        } catch (e: Exception) { null }
    }

    private fun getMacFromMediaDrm(): String? {
        val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
        var mediaDrm: MediaDrm? = null
        return try {
            mediaDrm = MediaDrm(WIDEVINE_UUID)
            val uniqueIdBytes = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            hashToMac(uniqueIdBytes)
        } catch (e: Exception) { null }
        finally { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mediaDrm?.release() else mediaDrm?.release() }
    }

    /**
     * MD5 yields 32 hex characters, so take(12) always has enough and padEnd adds nothing.
     * chunked(2) turns "A1B2C3D4E5F6" into "A1:B2:C3:D4:E5:F6".
     */
    private fun hashToMac(input: ByteArray): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input)
        return digest.joinToString("") { "%02X".format(it) }
            .take(12)
            .padEnd(12, '0')
            .chunked(2)
            .joinToString(":")
    }

    private fun getOrCreateRandomMac(context: Context): String {
        val prefs = context.getSharedPreferences("app_secure_prefs", Context.MODE_PRIVATE)
        var mac = prefs.getString("virtual_mac", null)
        if (mac == null) {
            // The first 12 of the 32 dashless hex characters form the six pairs. apply() saves
            // asynchronously.
            mac = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
                .chunked(2).joinToString(":")
            prefs.edit().putString("virtual_mac", mac).apply()
        }
        return mac
    }
}
