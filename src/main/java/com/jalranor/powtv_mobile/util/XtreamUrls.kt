package com.jalranor.powtv_mobile.util

import java.net.URI
import java.net.URLEncoder

private val XTREAM_ENDPOINT = Regex("/(player_api|get|xmltv|panel_api)\\.php.*$", RegexOption.IGNORE_CASE)

/**
 * Base URL of an Xtream server as the user typed it, made canonical: trimmed, "http://" added when
 * no scheme is given, any pasted `player_api.php`/`get.php`… endpoint and trailing slashes removed.
 * "demo.tv:8080/get.php?username=a" gives "http://demo.tv:8080". Null when no host can be read.
 */
fun normalizeXtreamBaseUrl(raw: String?): String? {
    val trimmed = raw?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.contains("://")) trimmed else "http://$trimmed"
    val base = XTREAM_ENDPOINT.replace(withScheme, "").trimEnd('/')
    val host = runCatching { URI(base).host }.getOrNull()
    return if (host.isNullOrBlank()) null else base
}

/** The server's XMLTV guide (`xmltv.php`), or null when the base, user or password is missing. */
fun buildXtreamXmltvUrl(baseUrl: String?, username: String?, password: String?): String? {
    val base = normalizeXtreamBaseUrl(baseUrl) ?: return null
    if (username.isNullOrBlank() || password.isNullOrBlank()) return null
    return "$base/xmltv.php?username=${URLEncoder.encode(username, "UTF-8")}" +
        "&password=${URLEncoder.encode(password, "UTF-8")}"
}
