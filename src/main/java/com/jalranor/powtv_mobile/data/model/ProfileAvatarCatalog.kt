package com.jalranor.powtv_mobile.data.model

/**
 * Catalogue d'avatars préfaits.
 *
 * Chaque entrée porte sa clé et sa **couleur de fond** (ARGB).
 */
object ProfileAvatarCatalog {
    /** Paires (clé, couleurARGB). La clé est stable, la couleur sert au fond. */
    val entries: List<Pair<String, Long>> = listOf(
        "avatar_1" to 0xFFE50914L,
        "avatar_2" to 0xFF1E88E5L,
        "avatar_3" to 0xFF43A047L,
        "avatar_4" to 0xFFFB8C00L,
        "avatar_5" to 0xFF8E24AAL,
        "avatar_6" to 0xFF00ACC1L,
        "avatar_7" to 0xFFF4511EL,
        "avatar_8" to 0xFF3949ABL,
    )

    /** Clés d'avatar dans l'ordre de la liste. */
    val keys: List<String>
        get() = entries.map { it.first }

    /**
     * Couleur de fond de l'avatar pour cette clé. Repli sur le premier si la
     * clé est inconnue.
     */
    fun colorFor(key: String): Long =
        (entries.firstOrNull { it.first == key } ?: entries.first()).second
}
