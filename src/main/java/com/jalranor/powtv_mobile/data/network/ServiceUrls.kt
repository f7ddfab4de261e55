package com.jalranor.powtv_mobile.data.network

/**
 * Base URLs of the outside services the apps call (di/NetworkModule). Each is read from a Java system property and
 * defaults to the real host; tests and start commands set them to the stand-in server of `stubs/server`
 * (its `StubServer.applySystemProperties()` or `-Dpowtv.tmdb.url=http://127.0.0.1:8089/tmdb/3/` ...).
 * Read when a client is built, so a property set before that applies to it. A value always ends with "/".
 */
object ServiceUrls {

    const val SUPABASE_PROPERTY = "powtv.supabase.url"
    const val TMDB_PROPERTY = "powtv.tmdb.url"
    const val TMDB_IMAGES_PROPERTY = "powtv.tmdb.images.url"
    const val TRAKT_PROPERTY = "powtv.trakt.url"
    const val OPENSUBTITLES_PROPERTY = "powtv.opensubtitles.url"
    const val DICEBEAR_PROPERTY = "powtv.dicebear.url"

    const val SUPABASE_DEFAULT = "https://supabase-project.example/"
    const val TMDB_DEFAULT = "https://api.themoviedb.org/3/"
    const val TMDB_IMAGES_DEFAULT = "https://image.tmdb.org/"
    const val TRAKT_DEFAULT = "https://api.trakt.tv/"
    const val OPENSUBTITLES_DEFAULT = "https://api.opensubtitles.com/"
    const val DICEBEAR_DEFAULT = "https://api.dicebear.com/"

    /** Supabase project: `auth/v1/...` and `functions/v1/...` below it. */
    val supabase: String get() = read(SUPABASE_PROPERTY, SUPABASE_DEFAULT)

    /** TMDB API v3, with its version: `.../3/`. */
    val tmdb: String get() = read(TMDB_PROPERTY, TMDB_DEFAULT)

    /** TMDB images: `t/p/{size}{path}` below it. */
    val tmdbImages: String get() = read(TMDB_IMAGES_PROPERTY, TMDB_IMAGES_DEFAULT)

    val trakt: String get() = read(TRAKT_PROPERTY, TRAKT_DEFAULT)

    /** OpenSubtitles: `api/v1/...` below it. */
    val openSubtitles: String get() = read(OPENSUBTITLES_PROPERTY, OPENSUBTITLES_DEFAULT)

    /** DiceBear avatars: `9.x/{style}/png?seed=...` below it (ui/components/DiceBear.kt, tv/ui/components/DiceBear.kt). */
    val diceBear: String get() = read(DICEBEAR_PROPERTY, DICEBEAR_DEFAULT)

    /** The URL of a TMDB image: size such as "w500", path as TMDB gives it ("/abc.jpg"), or "" for the size's base. */
    fun tmdbImage(size: String, path: String?): String = "${tmdbImages}t/p/$size${path.orEmpty()}"

    private fun read(property: String, default: String): String {
        val value = System.getProperty(property)?.trim().orEmpty()
        if (value.isEmpty()) return default
        return if (value.endsWith("/")) value else "$value/"
    }
}
