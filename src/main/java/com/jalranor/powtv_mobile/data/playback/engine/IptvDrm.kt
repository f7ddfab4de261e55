package com.jalranor.powtv_mobile.data.playback.engine

import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import java.util.UUID

/**
 * Maps an IPTV/VOD license type and key to a Media3 [MediaItem.DrmConfiguration]. Returns null
 * for unknown schemes, so clear streams are unaffected.
 *
 * - widevine   → Widevine; the license key must be an http(s) license URL.
 * - clearkey   → JSON Web Key clearkey. A license URL is used as-is; a JSON body or
 *                `hex:hex,..` KID/KEY pairs (converted to a `{"keys":[...]}` body) are
 *                delivered inline as a data: license URI.
 * - playready  → PlayReady; the license key must be an http(s) license URL.
 */
internal object IptvDrm {
  fun uuidFor(licenseType: String?): UUID? =
    when (licenseType?.trim()?.lowercase()) {
      // Only null maps here. A blank type reaches the substring checks and gives null. Matching is
      // by substring, e.g. "com.widevine.alpha" selects Widevine, and widevine wins if a type
      // names several schemes.
      null -> null
      else ->
        when {
          "widevine" in licenseType!!.lowercase() -> C.WIDEVINE_UUID
          "playready" in licenseType.lowercase() -> C.PLAYREADY_UUID
          "clearkey" in licenseType.lowercase() || "org.w3" in licenseType.lowercase() ->
            C.CLEARKEY_UUID
          else -> null
        }
    }

  fun buildDrmConfiguration(licenseType: String?, licenseKey: String?): MediaItem.DrmConfiguration? {
    val uuid = uuidFor(licenseType) ?: return null
    // A missing or blank key drops the DRM config even for a known scheme.
    val key = licenseKey?.trim()?.takeIf { it.isNotBlank() } ?: return null

    // A URL key is used as the license URI directly; for clearkey, a JSON body or a
    // `hex:hex,..` pair string (converted to a JWK body) becomes an inline data: URI.
    val licenseUri =
      when {
        key.startsWith("http://") || key.startsWith("https://") -> key
        uuid == C.CLEARKEY_UUID && key.startsWith("{") -> dataUri(key)
        // If no pair parses, the whole DRM config is dropped, not just the key.
        uuid == C.CLEARKEY_UUID -> dataUri(clearKeyPairsToJson(key) ?: return null)
        else -> return null // non-clearkey scheme with a raw key we can't resolve to a URL
      }

    return MediaItem.DrmConfiguration.Builder(uuid)
      .setLicenseUri(licenseUri)
      .setMultiSession(false)
      .build()
  }

  /** `hex:hex[,hex:hex…]` → `{"keys":[{"kty":"oct","k":<b64url>,"kid":<b64url>}…],"type":"temporary"}`. */
  private fun clearKeyPairsToJson(pairs: String): String? {
    val keys =
      pairs.split(',').mapNotNull { pair ->
        val parts = pair.trim().split(':')
        // A malformed pair is skipped. Null comes back only when no pair survives.
        if (parts.size != 2) return@mapNotNull null
        val kid = hexToB64Url(parts[0].trim()) ?: return@mapNotNull null
        val k = hexToB64Url(parts[1].trim()) ?: return@mapNotNull null
        """{"kty":"oct","k":"$k","kid":"$kid"}"""
      }
    if (keys.isEmpty()) return null
    return """{"keys":[${keys.joinToString(",")}],"type":"temporary"}"""
  }

  private fun hexToB64Url(hex: String): String? {
    val clean = hex.removePrefix("0x")
    // Odd length or empty is rejected, e.g. "0x0a1" fails while "0a1b" gives bytes 0x0a, 0x1b.
    if (clean.length % 2 != 0 || clean.isEmpty()) return null
    val bytes =
      ByteArray(clean.length / 2) { i ->
        val hi = Character.digit(clean[i * 2], 16)
        val lo = Character.digit(clean[i * 2 + 1], 16)
        // This return leaves hexToB64Url itself, so one bad digit rejects the whole value.
        if (hi < 0 || lo < 0) return null
        ((hi shl 4) or lo).toByte()
      }
    // JWK fields are unpadded base64url, e.g. a 16-byte key encodes to 22 characters.
    return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
  }

  /**
   * The body uses standard base64, not URL-safe, and NO_WRAP keeps the URI on one line.
   */
  private fun dataUri(json: String): String =
    "data:application/json;base64," + Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
}
