/*
 * Forwards each Preferences snapshot downstream as the sidebar-expand flag, one emission per
 * snapshot.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class SidebarExpandCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as false, so downstream sees false until a value is stored.
        val expand = value[repository.sidebarExpandKey] ?: false
        collector.emit(expand)
    }
}
