package com.jalranor.powtv_mobile.util

/**
 * Base URL of an Xtream server as `scheme://host[:port][/path]`, without trailing slash, whatever
 * the user typed: surrounding blanks, a missing scheme (http is assumed), a trailing
 * `player_api.php`, `get.php` or `xmltv.php` with its query. Null for a blank or unusable URL.
 */
fun normalizeXtreamBaseUrl(url: String?): String? {
    var s = url?.trim().orEmpty()
    if (s.isEmpty()) return null
    if (!s.contains("://")) s = "http://$s"
    // Query and fragment never belong to the base.
    s = s.substringBefore('#').substringBefore('?')
    s = s.trimEnd('/')
    for (script in listOf("player_api.php", "get.php", "xmltv.php", "panel_api.php")) {
        if (s.endsWith("/$script", ignoreCase = true)) {
            s = s.dropLast(script.length + 1)
            break
        }
    }
    s = s.trimEnd('/')
    val host = s.substringAfter("://").substringBefore('/')
    return if (host.isBlank()) null else s
}

/**
 * XMLTV guide URL of an Xtream account (`<base>/xmltv.php?username=…&password=…`), or null when
 * the base URL, the username or the password is missing.
 */
fun buildXtreamXmltvUrl(baseUrl: String?, username: String?, password: String?): String? {
    val base = normalizeXtreamBaseUrl(baseUrl) ?: return null
    if (username.isNullOrBlank() || password.isNullOrBlank()) return null
    val user = java.net.URLEncoder.encode(username, "UTF-8")
    val pass = java.net.URLEncoder.encode(password, "UTF-8")
    return "$base/xmltv.php?username=$user&password=$pass"
}
