package com.jalranor.powtv_mobile.data.playback.engine

/**
 * Statistiques diagnostiques courantes de la lecture (overlay compteurs).
 *
 * Toutes les valeurs sont des meilleurs efforts : une valeur inconnue reste à 0
 * (ou `null`). Défauts : `PlaybackStats()` est l'état initial avant le
 * premier échantillonnage, et [PlaybackStatsSampler] retombe sur ces défauts
 * quand une donnée n'est pas disponible.
 */
data class PlaybackStats(
    /** Largeur de la sortie vidéo décodée (px). 0 tant qu'inconnue. */
    val width: Int = 0,
    /** Hauteur de la sortie vidéo décodée (px). 0 tant qu'inconnue. */
    val height: Int = 0,
    /** Images par seconde, dérivées du taux de rendu mesuré ou du format vidéo. 0 tant qu'inconnu. */
    val fps: Float = 0f,
    /** Débit binaire (bit/s) : celui déclaré par le format vidéo, sinon le débit mesuré (0 si inconnu). */
    val bitrateBps: Long = 0L,
    /** Codec vidéo lisible (ex. « H.264 ») ou null si inconnu. */
    val videoCodec: String? = null,
    /** Codec audio lisible (ex. « AAC ») ou null si inconnu. */
    val audioCodec: String? = null,
) {
    /** Résolution au format « 1280x720 », ou null tant que la largeur/hauteur est inconnue. */
    val resolution: String?
        get() = if (width > 0 && height > 0) "${width}x${height}" else null

    /** Définition au format « 720p » (dérivée de la hauteur), ou null tant que la hauteur est inconnue. */
    val definition: String?
        get() = if (height > 0) "${height}p" else null

    /** Débit en Mbit/s, dérivé de [bitrateBps]. */
    val bitrateMbps: Float
        get() = bitrateBps / 1_000_000f
}
