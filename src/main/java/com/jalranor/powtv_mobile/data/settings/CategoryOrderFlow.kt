/*
 * Turns a stream of preference snapshots into a stream of string lists. Each collect call
 * subscribes to the upstream flow and sends every snapshot through a new CategoryOrderCollector
 * built with the repository and key.
 */
package com.jalranor.powtv_mobile.data.settings

class CategoryOrderFlow(
    private val flow: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
    private val repository: SettingsRepository,
    private val key: androidx.datastore.preferences.core.Preferences.Key<String>
) : kotlinx.coroutines.flow.Flow<List<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<String>>) {
        flow.collect(CategoryOrderCollector(collector, repository, key))
    }
}
