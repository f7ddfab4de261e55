/*
 * Emits, for each Preferences snapshot, the parsed schedules that have not yet ended, earliest
 * start first.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Collector for filtering past schedules and sorting by startMs. */
class SchedulesCollector(
    private val collector: FlowCollector<List<ScheduledRecording>>,
    private val repository: RecordingRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val now = System.currentTimeMillis()
        val active = repository.parse(value[repository.schedulesKey])
            .filterNot { it.endMs > 0 && it.endMs <= now }
            .sortedWith(ScheduledRecordingStartComparator())
        collector.emit(active)
    }
}
