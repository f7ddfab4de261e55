package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.StreamType

/**
 * Importe les types secondaires en arriere-plan, puis les sources M3U
 * supplementaires. La fin de l'import est toujours signalee au manager.
 */
internal suspend fun importSecondaryTypes(
    secondaryTypes: List<StreamType>,
    manager: PlaylistSyncManager,
    pid: String,
    onClearCache: (() -> Unit)?,
    fullRefresh: Boolean,
    liveCatMap: Map<String, String>,
    vodCatMap: Map<String, String>,
    seriesCatMap: Map<String, String>,
    onProgress: (ImportProgress) -> Unit,
    playerApiUrl: String,
    base: String,
    username: String,
    pass: String
) {
    // An exception from any type skips the remaining types, the extra M3U sources and the cache
    // clear.
    try {
        // Types are imported one after another, in list order.
        for (type in secondaryTypes) {
            manager.importOneType(
                type, pid, playerApiUrl, base, username, pass,
                liveCatMap, vodCatMap, seriesCatMap, onProgress,
                fullRefresh, foreground = false
            )
        }
        // Ajouter les flux des sources M3U supplementaires.
        manager.importExtraM3uSourcesForXtream(pid)
        // Vider le cache pour que les nouvelles donnees soient rechargees.
        onClearCache?.invoke()
    } catch (e: Exception) {
        // Un echec de l'import secondaire est seulement journalise.
        Log.e("PlaylistSyncManager", "Import secondaire en arrière-plan échoué", e)
    } finally {
        // This runs on success and after any exception, so the manager is always told the import
        // ended.
        manager.importFinished()
    }
}
