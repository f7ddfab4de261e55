/*
 * Names every change an outbox item can record: watched state, watchlist and ratings.
 */
package com.jalranor.powtv_mobile.data.trakt

enum class TraktOutboxAction {
    MARK_WATCHED,
    UNMARK_WATCHED,
    ADD_WATCHLIST,
    REMOVE_WATCHLIST,
    RATE,
    REMOVE_RATING,
    MARK_EPISODE_WATCHED,
    UNMARK_EPISODE_WATCHED,
}
