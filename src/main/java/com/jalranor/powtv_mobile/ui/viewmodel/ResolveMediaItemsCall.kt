/*
 * Turns a media URL into the list of stream URLs to play. Text after a '|' is split off as extra
 * request headers. A URL ending in .m3u is downloaded through a DNS-specific client, and the
 * playlist is streamed through the parser to collect its entries. Any other URL, and any failed or
 * empty playlist fetch, yields the bare URL alone.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import okhttp3.Request
import java.net.URLDecoder
import java.util.Locale

internal class ResolveMediaItemsCall(
    private val url: String,
    private val requestHeaders: Map<String, String>,
    private val model: GlobalPlayerViewModel,
    private val dnsServerName: String
) {
    suspend operator fun invoke(): List<String> {
        Log.d("GlobalPlayerViewModel", "resolveMediaItems called with: $url")
        val lowerUrl = url.lowercase(Locale.ROOT)
        
        // Parse inline headers appended after '|' if present
        val inlineHeaders = mutableMapOf<String, String>()
        val baseUrl = if (url.contains("|")) {
            val parts = url.split("|", limit = 2)
            val rawUrl = parts[0]
            parts[1].split("&").forEach { opt ->
                val kv = opt.split("=", limit = 2)
                if (kv.size == 2) {
                    val decodedValue = try { URLDecoder.decode(kv[1], "UTF-8") } catch (e: Throwable) { kv[1] }
                    inlineHeaders[kv[0]] = decodedValue
                }
            }
            rawUrl
        } else {
            url
        }

        val combinedHeaders = requestHeaders.toMutableMap()
        // Inline headers override request headers with the same key.
        combinedHeaders.putAll(inlineHeaders)

        val baseLowerUrl = baseUrl.lowercase(Locale.ROOT)

        // The match is case-insensitive but on the whole URL, so a query string after ".m3u" stops
        // expansion.
        if (baseLowerUrl.endsWith(".m3u")) {
            val resolvedStreams = mutableListOf<String>()
            try {
                // A fixed desktop browser User-Agent is used when no header supplies one.
                val userAgent = combinedHeaders["User-Agent"] ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                
                val requestBuilder = Request.Builder()
                    .url(baseUrl)
                    .header("User-Agent", userAgent)
                // header() replaces earlier values, so each supplied header, including User-Agent,
                // ends up set once.
                combinedHeaders.forEach { (k, v) -> requestBuilder.header(k, v) }
                
                val request = requestBuilder.build()
                    
                Log.d("GlobalPlayerViewModel", "Fetching M3U playlist...")
                // execute() blocks the calling thread; use closes the response even if parsing
                // throws.
                val response = model.buildMediaClientForDns(dnsServerName).newCall(request).execute()
                response.use {
                    Log.d("GlobalPlayerViewModel", "M3U response code: ${response.code}")
                    
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        model.m3uParser.parseStreaming(body.byteStream()) { item ->
                            if (!item.streamUrl.lowercase(Locale.ROOT).endsWith(".m3u")) {
                                Log.d("GlobalPlayerViewModel", "Found stream: ${item.streamUrl}")
                                resolvedStreams.add(item.streamUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("GlobalPlayerViewModel", "Failed to resolve M3U items: ${e.message}")
            }
            
            // A failed request, unsuccessful status or playlist with no playable entries falls
            // through to the bare URL.
            if (resolvedStreams.isNotEmpty()) {
                Log.d("GlobalPlayerViewModel", "Resolved ${resolvedStreams.size} streams from M3U")
                return resolvedStreams
            }
        }
        Log.d("GlobalPlayerViewModel", "Returning clean URL: $baseUrl")
        return listOf(baseUrl)
    }
}
