/*
 * Loads episode items from the API's playback endpoint, passing the given token and the
 * repository's client ID.
 */
package com.jalranor.powtv_mobile.data.trakt

internal class ResumeEpisodesLoader(
    private val repository: TraktRepository,
) : suspend (String) -> List<TraktListItem> {
    override suspend fun invoke(token: String): List<TraktListItem> {
        return repository.api.playback("episodes", token, repository.clientId)
    }
}
