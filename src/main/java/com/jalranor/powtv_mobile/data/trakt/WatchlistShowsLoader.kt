/*
 * Loads show items from the API's watchlist endpoint, passing the given token and the repository's
 * client ID.
 */
package com.jalranor.powtv_mobile.data.trakt

internal class WatchlistShowsLoader(
    private val repository: TraktRepository,
) : suspend (String) -> List<TraktListItem> {
    override suspend fun invoke(token: String): List<TraktListItem> {
        return repository.api.watchlist("shows", token, repository.clientId)
    }
}
