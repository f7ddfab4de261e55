/*
 * Each emitted profile reloads the model's cache and then restarts its hidden job, passing the
 * profile id or null when there is none.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProfileCollector<T>(private val model: SeriesViewModel) : FlowCollector<Profile?> {
    override suspend fun emit(profile: Profile?) {
        model.loadCache(profile?.id)
        model.restartHiddenJob(profile?.id)
    }
}
