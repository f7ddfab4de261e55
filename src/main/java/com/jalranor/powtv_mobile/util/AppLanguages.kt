package com.jalranor.powtv_mobile.util

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * Single source of truth for the app-UI languages and the matching TMDB language tag.
 */
object AppLanguages {

    /**
     * Fallback for a missing or unsupported language; it is also the first entry of [ALL].
     */
    const val DEFAULT_TAG = "en"

    val ALL: List<AppLanguage> = listOf(
        AppLanguage("en", "English", "\uD83C\uDDEC\uD83C\uDDE7"),
        AppLanguage("fr", "Fran\u00e7ais", "\uD83C\uDDEB\uD83C\uDDF7"),
        AppLanguage("es", "Espa\u00f1ol", "\uD83C\uDDEA\uD83C\uDDF8"),
        AppLanguage("pt", "Portugu\u00eas", "\uD83C\uDDF5\uD83C\uDDF9"),
        AppLanguage("de", "Deutsch", "\uD83C\uDDE9\uD83C\uDDEA"),
        AppLanguage("nl", "Nederlands", "\uD83C\uDDF3\uD83C\uDDF1"),
        AppLanguage("tr", "T\u00fcrk\u00e7e", "\uD83C\uDDF9\uD83C\uDDF7"),
    )

    /**
     * The application, for the system's per-app language (Android 13+): AppCompat reaches it only
     * through an AppCompatActivity, which the app's activities are not, so a choice would be lost.
     */
    private var application: Context? = null

    fun init(context: Context) {
        application = context.applicationContext
    }

    private fun localeManager(): LocaleManager? =
        if (Build.VERSION.SDK_INT >= 33) application?.getSystemService(LocaleManager::class.java) else null

    /** The language tag currently in effect (explicit choice, else system, else English). */
    fun currentTag(): String {
        // An empty application list means no explicit choice was made, so the system locale
        // decides.
        val app = localeManager()?.let { LocaleListCompat.wrap(it.applicationLocales) } ?: AppCompatDelegate.getApplicationLocales()
        val raw = if (!app.isEmpty) {
            app.get(0)?.language
        } else {
            LocaleListCompat.getDefault().get(0)?.language
        }
        // Only the language subtag is compared, so a system "pt-BR" yields "pt". Any language not
        // in [ALL] gives [DEFAULT_TAG].
        return ALL.firstOrNull { it.tag.equals(raw, ignoreCase = true) }?.tag ?: DEFAULT_TAG
    }

    /** Apply a language tag app-wide. */
    fun apply(tag: String) {
        val manager = localeManager()
        if (manager != null) manager.applicationLocales = LocaleList.forLanguageTags(tag)
        else AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
    }

    /** A TMDB language tag (with region) for [currentTag]. */
    fun tmdbTag(): String = when (currentTag()) {
        "fr" -> "fr-FR"
        "de" -> "de-DE"
        "es" -> "es-ES"
        "pt" -> "pt-BR"
        "nl" -> "nl-NL"
        "tr" -> "tr-TR"
        else -> "en-US"
    }

    /** Picks a supported language matching the system locale (else English). */
    fun suggestedFromSystem(): String {
        // Reads only the system locale and ignores any explicit app choice, unlike [currentTag].
        val sys = LocaleListCompat.getDefault().get(0)?.language
        return ALL.firstOrNull { it.tag.equals(sys, ignoreCase = true) }?.tag ?: DEFAULT_TAG
    }
}
