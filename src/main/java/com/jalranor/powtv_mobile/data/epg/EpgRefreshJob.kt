/*
 * Downloads an EPG XML feed and rebuilds one profile's programme guide through a staging profile
 * before swapping it into the live profile. refresh first empties staging, then tries every URL in
 * candidateUrls in order, even after one succeeds, so staging gathers programmes from each
 * reachable source. Programmes are buffered in a shared 500-item list that flushBatch writes in
 * one transaction, and channel aliases accumulate in a map. If no source is parsed to the end,
 * staging is wiped and refresh returns false. Otherwise aliases are stored, live programmes are
 * replaced, the meta timestamp is written and old rows are pruned.
 */
package com.jalranor.powtv_mobile.data.epg

import android.util.Log
import android.util.Xml
import androidx.room.withTransaction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.yield
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.io.BufferedInputStream
import java.io.IOException

/**
 * Reconstruction incrementale d'une playlist EPG vers table staging,
 * puis bascule prod (transaction unique) + GC ancien meta/programmes.
 */
internal class EpgRefreshJob(
    private val profileId: String,
    private val repository: EpgRepository,
    private val candidateUrls: List<String>,
) {

    /**
     * Returns true once staging has been promoted and false when no source finished parsing;
     * cancellation is rethrown, and any other exception only moves on to the next URL.
     */
    suspend fun refresh(): Boolean {
        val epgDao = repository.epgDao
        val stagingId = EpgDao.staging(profileId)

        // 1) Staging propre
        while (true) {
            // Deletes 4000 rows at a time until a pass removes nothing, yielding between passes so
            // cancellation can be seen and other coroutines can run.
            val deleted = epgDao.deleteProgramsByProfileChunk(stagingId, 4000)
            if (deleted <= 0) break
            yield()
        }
        repository.db.withTransaction {
            repository.prepareStaging(stagingId)
        }

        // One timestamp taken before parsing is given to each programme read, stored in the meta
        // row and used as the base of the pruning cutoff.
        val parseTimeProvider = System.currentTimeMillis()
        val batch = ArrayList<EpgProgramEntity>(500)
        val aliasMap = HashMap<String, String>(512)
        var totalParsed = 0
        // Each failure overwrites this, so only the most recent error is logged, and only when
        // every source has failed.
        var lastError: Exception? = null
        var fetchedAny = false

        // 2) Stream programmes vers staging
        for ((urlIndex, currentUrl) in candidateUrls.withIndex()) {
            try {
                Log.d(
                    "EpgRepository",
                    "Fetching EPG (${urlIndex + 1}/${candidateUrls.size}): $currentUrl",
                )
                val request = Request.Builder()
                    .url(currentUrl)
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                    )
                    .build()

                repository.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status records the error and returns from use, so fetchedAny
                        // is not set for this URL.
                        lastError = IOException("EPG HTTP ${response.code} for $currentUrl")
                        Log.e("EpgRepository", "Failed to fetch EPG: ${response.code} for $currentUrl")
                        return@use
                    }
                    val responseBody = response.body ?: run {
                        lastError = IOException("Empty EPG body for $currentUrl")
                        return@use
                    }
                    // The header becomes an empty string when absent, so maybeDecompress always
                    // receives a non-null encoding.
                    val contentEncoding = response.header("Content-Encoding").orEmpty()
                    responseBody.byteStream().use { rawStream ->
                        val decompressed = repository.maybeDecompress(
                            currentUrl,
                            contentEncoding,
                            rawStream,
                        )

                        BufferedInputStream(decompressed, 65536).use { stream ->
                            val parser = Xml.newPullParser()
                            // With namespace processing off, parser.name is the raw tag name that
                            // the when below matches.
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                            parser.setInput(stream, null)

                            var eventType = parser.eventType
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    when (parser.name) {
                                        "programme" -> {
                                            // A null result from readProgram is skipped, and
                                            // reaching 500 items triggers a flush.
                                            repository.readProgram(parser, stagingId, parseTimeProvider)?.let {
                                                batch.add(it)
                                                if (batch.size >= 500) {
                                                    totalParsed += flushBatch(batch)
                                                }
                                            }
                                        }
                                        "channel" -> repository.readChannelInfo(parser, aliasMap)
                                    }
                                }
                                // A parse error here lands in the catch below, but batches already
                                // flushed from this source stay in staging, and so do items still
                                // held in batch.
                                eventType = parser.next()
                            }
                        }
                        // Only a fully parsed source counts as fetched
                        fetchedAny = true
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so the generic catch below cannot swallow coroutine cancellation.
                throw e
            } catch (e: Exception) {
                lastError = e
                Log.e("EpgRepository", "Error fetching EPG from $currentUrl", e)
            }
        }

        // Writes the last partial batch, which holds fewer than 500 items.
        totalParsed += flushBatch(batch)

        // Staging rows are cleared in chunks first, so discardStaging runs in a short transaction.
        if (!fetchedAny) {
            while (true) {
                val deleted = epgDao.deleteProgramsByProfileChunk(stagingId, 4000)
                if (deleted <= 0) break
                yield()
            }
            repository.db.withTransaction {
                repository.discardStaging(stagingId)
            }
            lastError?.let { Log.e("EpgRepository", "All EPG sources failed for $profileId", it) }
            return false
        }

            // 3) Aliases en staging (persistants)
            if (aliasMap.isNotEmpty()) {
                val aliasEntities = aliasMap.map { (alias, canonical) ->
                    EpgChannelAliasEntity(
                        profileId = stagingId,
                        normalizedName = alias,
                        channelId = canonical,
                    )
                }
                // Aliases are inserted in chunks of 500, each in its own transaction.
                aliasEntities.chunked(500).forEach { chunk ->
                    repository.db.withTransaction { repository.insertAliases(chunk) }
                }
            }

            // 4) Effacer anciens programmes prod, puis promouvoir staging
            while (true) {
                // Live rows are deleted outside any transaction, so the profile has no programmes
                // until replaceProgrammes commits.
                val deleted = epgDao.deleteProgramsByProfileChunk(profileId, 4000)
                if (deleted <= 0) break
                yield()
            }
            repository.db.withTransaction {
                repository.replaceProgrammes(stagingId, profileId)
            }

            epgDao.upsertMeta(EpgMetaEntity(profileId, parseTimeProvider))
            // 172800000 ms is 48 hours, so rows older than two days before this parse are removed.
            epgDao.deleteOld(profileId, parseTimeProvider - 172800000L)

            Log.d("EpgRepository", "EPG en base : $totalParsed programmes, ${aliasMap.size} alias ($profileId)")
            return true
        }

    /**
     * Copies the batch and then clears it, so the caller can keep filling the same list; returns
     * the number of rows written, or 0 when the list is empty.
     */
    private suspend fun flushBatch(batch: ArrayList<EpgProgramEntity>): Int {
        if (batch.isEmpty()) return 0
        val chunkSnapshot = batch.toList()
        batch.clear()
        repository.db.withTransaction {
            repository.insertPrograms(chunkSnapshot)
        }
        yield()
        return chunkSnapshot.size
    }
}
