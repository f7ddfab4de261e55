/*
 * Turns an import progress snapshot into the text shown to the user. It picks a localized string
 * resource for each import stage and fills in the item count or source label where that string
 * takes one.
 */
package com.jalranor.powtv_mobile.ui.components

import android.content.Context
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.ImportStage
import com.jalranor.powtv_mobile.data.model.StreamType

/** Resolves the user-facing label for an [ImportProgress] snapshot. */
fun importProgressLabel(context: Context, progress: ImportProgress?): String {
    // A missing snapshot gives an empty label instead of null, so callers can show the result
    // directly.
    if (progress == null) return ""
    // A missing count is shown as 0; for example, a READING snapshot with no count still formats
    // its string with 0.
    val count = progress.count ?: 0
    // This when has no else branch, so a new ImportStage value will not compile until it gets a
    // label here.
    return when (progress.stage) {
        // Without a stage, the snapshot's own message is shown as is, unlocalized.
        null -> progress.message
        ImportStage.PREPARING -> context.getString(R.string.import_preparing)
        ImportStage.READING -> context.getString(R.string.import_reading, count)
        ImportStage.IMPORTING -> when (progress.kind) {
            StreamType.LIVE -> context.getString(R.string.import_channels, count)
            StreamType.MOVIE -> context.getString(R.string.import_movies, count)
            StreamType.SERIES -> context.getString(R.string.import_series, count)
            // An importing snapshot with no stream kind falls back to the generic preparing text.
            null -> context.getString(R.string.import_preparing)
        }
        ImportStage.CONNECTING -> context.getString(R.string.import_connecting)
        ImportStage.FETCHING_CATEGORIES -> context.getString(R.string.import_fetching_categories)
        ImportStage.DOWNLOADING -> context.getString(R.string.import_downloading)
        // A missing label is passed as an empty string so the format argument is still filled.
        ImportStage.EXTRA_SOURCE -> context.getString(R.string.import_extra_source, progress.label ?: "")
        ImportStage.FINALIZING -> context.getString(R.string.import_finalizing)
        ImportStage.BACKGROUND -> context.getString(R.string.import_background)
        ImportStage.DELETING -> context.getString(R.string.import_deleting)
        ImportStage.CLEARING_CACHE -> context.getString(R.string.import_clearing_cache)
        ImportStage.UPDATE_DONE -> context.getString(R.string.import_update_done)
        ImportStage.PREPARING_HOME -> context.getString(R.string.import_preparing_home)
        ImportStage.FINISHED -> context.getString(R.string.import_done)
        ImportStage.EPG_UPDATING -> context.getString(R.string.epg_updating_progress)
        ImportStage.EPG_UPDATED -> context.getString(R.string.epg_updated_progress)
    }
}
