/*
 * Names the steps of an import, guide refresh, deletion or cache clearing that ImportProgress can
 * report.
 */
package com.jalranor.powtv_mobile.data.model

enum class ImportStage {
    CONNECTING,
    FETCHING_CATEGORIES,
    DOWNLOADING,
    PREPARING,
    READING,
    IMPORTING,
    EXTRA_SOURCE,
    PREPARING_HOME,
    FINALIZING,
    BACKGROUND,
    FINISHED,
    EPG_UPDATING,
    EPG_UPDATED,
    DELETING,
    CLEARING_CACHE,
    UPDATE_DONE,
}
