/*
 * Holds one guide programme; progress treats start and stop as epoch milliseconds.
 */
package com.jalranor.powtv_mobile.data.model

data class EpgProgram(
    val channelId: String,
    val title: String,
    val description: String? = null,
    val start: Long,
    val stop: Long,
    val category: String? = null,
    val subTitle: String? = null,
    val icon: String? = null,
    val rating: String? = null,
    val year: String? = null,
) {
    val progress: Float
        get() {
            val now = System.currentTimeMillis()
            if (now < start) return 0f
            if (now > stop) return 1f
            val total = stop - start
            // A zero span is reached here only when start, stop and now are equal; returning 0
            // avoids dividing by zero.
            if (total <= 0) return 0f
            // For example, start 1000, stop 5000 and now 2000 give 1000/4000 = 0.25.
            return (now - start).toFloat() / total.toFloat()
        }
}
