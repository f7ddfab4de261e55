/*
 * Turns each preference snapshot into the stored DNS server name.
 */
package com.jalranor.powtv_mobile.data.settings

class DnsServerCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: SettingsRepository
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * A snapshot without dnsServerKey gives the literal "System", so the downstream collector
     * never receives null.
     */
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) = collector.emit(value[repository.dnsServerKey] ?: "System")
}
