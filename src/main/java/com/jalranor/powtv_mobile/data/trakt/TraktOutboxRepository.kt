package com.jalranor.powtv_mobile.data.trakt

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Persistent outbox of Trakt writes that could not be pushed, kept as one JSON list in the app's
 * files dir so it survives restarts until [TraktRepository.flushOutbox] sends it.
 */
@Singleton
class TraktOutboxRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val gson = Gson()
    private val file get() = File(context.filesDir, "trakt_outbox.json")

    // Serialises read-modify-write cycles, so concurrent callers do not lose items.
    private val mutex = Mutex()

    /** All queued items, oldest first. A missing or unreadable file gives an empty list. */
    suspend fun loadAll(): List<TraktOutboxItem> = mutex.withLock { read() }

    suspend fun enqueue(item: TraktOutboxItem) = update { it + item }

    /** Drops the items with these ids (sent successfully). */
    suspend fun remove(ids: Set<String>) {
        if (ids.isNotEmpty()) update { items -> items.filterNot { it.id in ids } }
    }

    /** Raises the attempt count of the items with these ids (push failed again). */
    suspend fun incrementAttempts(ids: Set<String>) {
        if (ids.isNotEmpty()) update { items ->
            items.map { if (it.id in ids) it.copy(attempts = it.attempts + 1) else it }
        }
    }

    private suspend fun update(change: (List<TraktOutboxItem>) -> List<TraktOutboxItem>) {
        mutex.withLock { write(change(read())) }
    }

    private suspend fun read(): List<TraktOutboxItem> = withContext(Dispatchers.IO) {
        runCatching {
            val f = file
            if (!f.exists()) return@runCatching emptyList()
            val type = object : TypeToken<List<TraktOutboxItem>>() {}.type
            gson.fromJson<List<TraktOutboxItem>>(f.readText(), type).orEmpty()
        }.getOrDefault(emptyList())
    }

    // Written to a temp file then renamed, so a crash mid-write leaves the previous list intact.
    private suspend fun write(items: List<TraktOutboxItem>) = withContext(Dispatchers.IO) {
        val f = file
        val tmp = File(f.parentFile, f.name + ".tmp")
        tmp.writeText(gson.toJson(items))
        if (!tmp.renameTo(f)) {
            f.delete()
            tmp.renameTo(f)
        }
        Unit
    }
}
