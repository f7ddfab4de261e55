/*
 * Exposes a Preferences flow as a flow of scheduled-recording lists by handing the downstream
 * collector and repository to a SchedulesCollector.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordingRepositoryMappedFlow(
    private val sourceFlow: Flow<Preferences>,
    private val repository: RecordingRepository
) : Flow<List<ScheduledRecording>>
{
    override suspend fun collect(collector: FlowCollector<List<ScheduledRecording>>)
    {
        // Each collect call subscribes to the source again, with its own collector.
        sourceFlow.collect(SchedulesCollector(collector, repository))
    }
}
