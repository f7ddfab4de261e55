package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Turns each preferences snapshot into the scheduled recordings it stores. */
class RecordingRepositoryMappedCollector(
    private val collector: FlowCollector<List<ScheduledRecording>>,
    private val repository: RecordingRepository,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val prefs = value as Preferences
        collector.emit(repository.parse(prefs[repository.schedulesKey]))
    }
}
