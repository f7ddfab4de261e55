/*
 * Sets how the media player retries failed loads: every data type gets at least six retries, HTTP
 * 401 and 403 responses stop retrying, and other errors wait a doubling delay.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import kotlin.math.min

internal class RetryLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getMinimumLoadableRetryCount(dataType: Int): Int = 6

    override fun getRetryDelayMsFor(errorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val ex = errorInfo.exception
        // Authorization failures are not retried.
        if (ex is HttpDataSource.InvalidResponseCodeException) {
            val httpCode = ex.responseCode
            if (httpCode == 401 || httpCode == 403) return C.TIME_UNSET
        }
        // Exponential backoff, capped at 10 seconds.
        return min((1 shl (errorInfo.errorCount - 1)) * 1000L, 10000L)
    }
}
