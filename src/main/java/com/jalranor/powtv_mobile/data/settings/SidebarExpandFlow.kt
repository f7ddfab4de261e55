/*
 * Maps the upstream Preferences flow to the sidebar-expand Boolean; collecting it collects
 * upstream through a new SidebarExpandCollector, so each snapshot yields one emission, false when
 * unset.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SidebarExpandFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SidebarExpandCollector(collector, repository))
    }
}
