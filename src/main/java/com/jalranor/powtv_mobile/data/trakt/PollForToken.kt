package com.jalranor.powtv_mobile.data.trakt

import kotlinx.coroutines.delay

/**
 * Polls the device token endpoint until the user authorizes (HTTP 200).
 *
 * Waits [intervalSec] between polls; adds +1 s on HTTP 429.
 * Stops when [expiresInSec] elapses or any terminal error is encountered.
 *
 * @param expiresInSec Device code lifetime in seconds.
 * @param intervalSec  Minimum inter-poll delay in seconds.
 * @param deviceCode   Device code to exchange for a token.
 */
suspend fun TraktRepository.pollForToken(
    expiresInSec: Int,
    intervalSec: Int,
    deviceCode: String,
): Result<Unit> = runCatching {
    // Multiplying by a Long keeps large lifetimes from overflowing Int; the deadline is fixed
    // once, so backoff never extends it.
    val deadline = System.currentTimeMillis() + expiresInSec * 1_000L
    // Zero or negative intervals become 1 s, so the loop never polls without a pause.
    var currentInterval = intervalSec.coerceAtLeast(1)

    // First wait before polling.
    if (System.currentTimeMillis() >= deadline) error("timeout")
    delay(currentInterval * 1_000L)

    // Exits only by returning on 200 or through error(), which runCatching turns into a failed
    // Result.
    while (true) {
        val resp = api.deviceToken(TraktDeviceTokenRequest(deviceCode, clientId, clientSecret))
        when (resp.code()) {
            200 -> {
                val body = resp.body() ?: error("empty_response")
                val accessToken = body.accessToken?.takeIf { it.isNotBlank() } ?: error("token_missing")
                // Fetch username (best-effort; a failure leaves it null).
                val username = runCatching {
                    api.settings("Bearer $accessToken", clientId).user?.username
                }.getOrNull()
                // setTraktAuth takes non-null strings; a missing refresh token or user is stored blank.
                settingsRepository.setTraktAuth(
                    accessToken,
                    body.refreshToken.orEmpty(),
                    body.createdAt,
                    username.orEmpty(),
                )
                return@runCatching   // success
            }
            400 -> { /* pending — wait and retry */ }
            409 -> error("code_used")
            410 -> error("code_expired")
            418 -> error("connection_refused")
            // The increase persists: after two 429s a 5 s interval becomes 7 s for every later
            // poll.
            429 -> currentInterval++               // add 1 s backoff
            404 -> error("code_invalid")
            else -> error("trakt_error:${resp.code()}")
        }

        // If deadline passed, bail out.
        if (System.currentTimeMillis() >= deadline) error("timeout")

        delay(currentInterval * 1_000L)
    }
}
