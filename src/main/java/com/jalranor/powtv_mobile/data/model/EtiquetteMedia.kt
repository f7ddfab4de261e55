package com.jalranor.powtv_mobile.data.model

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

/** Codes de langue reconnus dans les noms et catégories. */
val CODES_LANGUE = setOf(
    "FR", "EN", "DE", "ES", "IT", "NL", "PT", "AR", "TR", "RU", "PL", "RO", "GR",
    "SE", "NO", "DK", "FI", "HU", "CZ", "BG", "AL", "EX", "IN", "FA",
    "BE", "CH", "CA", "US", "UK", "MA", "DZ", "TN",
    "MULTI", "VOSTFR", "VO",
)

fun codeLangue(texte: String?): String? {
    // Matching runs on the uppercased text, so "fr | show" also yields "FR".
    val s = texte?.uppercase() ?: return null
    if (s.isBlank()) return null
    // Code encadré | XX | (ex. SERIES | FR | Past Life)
    Regex("""\|\s*([A-Z]{2,6})\s*\|""").find(s)?.groupValues?.get(1)?.takeIf { it in CODES_LANGUE }?.let { return it }
    // Code en tête : "FR | Show", "FR: Show", "DE - Film"
    Regex("""^\s*[\[|]?\s*([A-Z]{2,6})\s*[|:.\-\]]""").find(s)?.groupValues?.get(1)?.takeIf { it in CODES_LANGUE }?.let { return it }
    // Code en fin : "ITEM FR", "MOVIE DE"
    Regex("""[\s\-]([A-Z]{2,6})\s*$""").find(s)?.groupValues?.get(1)?.takeIf { it in CODES_LANGUE }?.let { return it }
    return null
}

/** Code langue déduit d'un nom en clair (ex. "FILM FRENCH", "MOVIES SPANISH"). */
fun langueEnClair(texte: String?): String? {
    val u = texte?.uppercase() ?: return null
    val table = listOf(
        "VOSTFR" to "FR", "TRUEFRENCH" to "FR", "FRENCH" to "FR", " VFF" to "FR", " VOFR" to "FR", " VF " to "FR", "FRANCE" to "FR",
        "BELGIQUE" to "BE", "BELGIUM" to "BE", "SUISSE" to "CH",
        "ALGERIA" to "DZ", "ALGERIE" to "DZ", "MOROCCO" to "MA", "MAROC" to "MA", "TUNISIA" to "TN", "TUNISIE" to "TN", "TURKIYE" to "TR", "TURKISH" to "TR", " TURK" to "TR",
        "GERMANY" to "DE", "GERMAN" to "DE", "DEUTSCH" to "DE", "ALLEMAGNE" to "DE",
        "SPAIN" to "ES", "SPANISH" to "ES", "ESPAN" to "ES", "CASTELLANO" to "ES",
        "ITALY" to "IT", "ITALIAN" to "IT", "ITALIANO" to "IT", "ITALIE" to "IT",
        "PORTUGAL" to "PT", "NETHERLAND" to "NL", "PAYS-BAS" to "NL",
        "ENGLAND" to "EN", "ENGLISH" to "EN", "VOSTEN" to "EN", "ENG" to "EN",
        "ARAB" to "AR",
    )
    // The first entry in list order whose text appears anywhere in the name wins ("ENG" only as a
    // whole word). Keys with spaces only match at word edges, so reordering or adding short keys
    // can change results.
    return table.firstOrNull { (cle, _) ->
        if (cle == "ENG") Regex("""\bENG\b""").containsMatchIn(u) else cle in u
    }?.second
}

/** Qualité extraite du nom : 4K, FHD, HD, SD, ou null. */
fun qualiteMedia(texte: String?): String? {
    val s = texte?.uppercase() ?: return null
    // Longer tags are tested first because "FHD" and "UHD" contain "HD". For example, "MOVIE FHD"
    // gives "FHD" rather than "HD".
    return when {
        "4K" in s || "UHD" in s || "2160" in s -> "4K"
        "FHD" in s || "1080" in s -> "FHD"
        "HD" in s || "720" in s -> "HD"
        " SD" in s || "480" in s -> "SD"
        else -> null
    }
}

/** Langue effective : langue déclarée > catégorie > nom > nom en clair. */
fun langueMedia(nom: String?, categorie: String?, langueDeclaree: String? = null): String? =
    langueDeclaree?.uppercase()?.trim()?.takeIf { it in CODES_LANGUE }
        ?: codeLangue(categorie)
        ?: codeLangue(nom)
        ?: langueEnClair(categorie)
        ?: langueEnClair(nom)

/** Langue d'affichage préférée de l'utilisateur (FR si la langue active est le français, sinon EN). */
fun languePreferee(): String {
    // Langue choisie DANS l'app (réglages par application) prioritaire ; sinon celle du système.
    val locales = AppCompatDelegate.getApplicationLocales()
    // An empty per-app locale list means the app follows the system locale.
    val lang = if (!locales.isEmpty) locales[0]?.language else LocaleListCompat.getDefault()[0]?.language
    // Any language other than French, including none at all, gives "EN".
    return if (lang.equals("fr", ignoreCase = true)) "FR" else "EN"
}

/** Étiquette compacte "FR · 4K" (langue + qualité, résolues). Null si vide. */
fun etiquetteMedia(nom: String?, categorie: String?, langueDeclaree: String? = null): String? {
    val lg = langueMedia(nom, categorie, langueDeclaree)
    val ql = qualiteMedia(nom) ?: qualiteMedia(categorie)
    // When neither language nor quality is found, the joined string is empty and null is returned.
    return listOfNotNull(lg, ql).joinToString(" · ").takeIf { it.isNotBlank() }
}
