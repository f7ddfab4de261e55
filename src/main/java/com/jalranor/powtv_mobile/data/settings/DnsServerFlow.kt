/*
 * Exposes the DNS server setting as a cold String flow. Each collect subscribes to the upstream
 * flow and wraps the caller in a new DnsServerCollector.
 */
package com.jalranor.powtv_mobile.data.settings

class DnsServerFlow(
    private val flow: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
    private val repository: SettingsRepository
) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        flow.collect(DnsServerCollector(collector, repository))
    }
}
