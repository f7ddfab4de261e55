package com.jalranor.powtv_mobile.data.trakt

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Helper: calls [call] with the Bearer header built from [token] and returns the raw [Response].
 */
suspend fun postOrThrowResp(
    token: String,
    call: suspend (String) -> Response<ResponseBody>,
): Response<ResponseBody> = call("Bearer $token")
