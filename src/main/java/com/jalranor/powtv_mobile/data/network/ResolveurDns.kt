/*
 * Implements OkHttp's Dns by sending every lookup to the resolver named by the dns_server setting,
 * which a background coroutine copies into a volatile field. A DNS-over-HTTPS resolver is built on
 * first use for each provider and cached after that. "System", or any name missing from the
 * provider table, resolves through the system DNS.
 */
package com.jalranor.powtv_mobile.data.network

import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import java.net.InetAddress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Résolveur DNS commun aux clients OkHttp : celui du système, ou DNS-over-HTTPS chez Google,
 * Cloudflare ou Quad9 selon le réglage "dns_server" (System, Google, Cloudflare, Quad9).
 */
@Singleton
class ResolveurDns @Inject constructor(settingsRepository: SettingsRepository) : Dns {

    /**
     * Written by the collecting coroutine and read on OkHttp's threads, hence volatile. It holds
     * System until the setting first emits.
     */
    @Volatile
    private var choix: String = SYSTEM

    /**
     * Cache of built DoH resolvers keyed by provider name; a plain HashMap, so every access goes
     * through the synchronized block below.
     */
    private val resolveurs = HashMap<String, Dns>()

    init {
        // The scope is never cancelled and runs for the life of the singleton.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // A null setting falls back to the system resolver.
            settingsRepository.dnsServer().collect { choix = it ?: SYSTEM }
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // An unknown provider name returns null here and goes straight to the system DNS.
        val dns = resolveurPour(choix) ?: return Dns.SYSTEM.lookup(hostname)
        // Un fournisseur injoignable ne coupe pas le réseau : repli sur le DNS du système.
        return runCatching { dns.lookup(hostname) }.getOrElse { Dns.SYSTEM.lookup(hostname) }
    }

    private fun resolveurPour(nom: String): Dns? = synchronized(resolveurs) {
        // The bootstrap addresses let the DoH client reach its provider without first resolving
        // the provider's own host name.
        val (url, hotes) = FOURNISSEURS[nom] ?: return null
        resolveurs.getOrPut(nom) {
            // Each provider gets its own plain OkHttpClient, so its queries do not pass back
            // through this resolver.
            DnsOverHttps.Builder()
                .client(OkHttpClient())
                .url(url.toHttpUrl())
                .bootstrapDnsHosts(hotes.map { InetAddress.getByName(it) })
                .build()
        }
    }

    private companion object {
        const val SYSTEM = "System"
        val FOURNISSEURS = mapOf(
            "Google" to ("https://dns.google/dns-query" to listOf("8.8.8.8", "8.8.4.4")),
            "Cloudflare" to ("https://cloudflare-dns.com/dns-query" to listOf("1.1.1.1", "1.0.0.1")),
            "Quad9" to ("https://dns.quad9.net/dns-query" to listOf("9.9.9.9", "149.112.112.112")),
        )
    }
}
