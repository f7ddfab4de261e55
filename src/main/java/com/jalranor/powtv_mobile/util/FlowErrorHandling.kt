package com.jalranor.powtv_mobile.util

import android.database.SQLException
import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Filtre les exceptions à traiter comme une panne récupérable (IO, SQLite). */
fun Throwable.isRecoverableFlowFailure(): Boolean =
    when (this) {
        is CancellationException -> false
        is VirtualMachineError -> false
        is LinkageError -> false
        is IOException -> true
        is SQLException -> true
        else -> false
    }

/**
 * Intercepte les erreurs récupérables du Flow et émet [fallback] à la place.
 * Les autres erreurs ([VirtualMachineError], etc.) sont propagées.
 */
fun <T> Flow<T>.catchToFallback(fallback: T, tag: String = "FlowSafe"): Flow<T> =
    this.catch { e ->
        if (!e.isRecoverableFlowFailure()) throw e
        // Only IO and SQL failures reach this point. Cancellation and the remaining errors were
        // rethrown above.
        Log.w(tag, "Flow error avalée → repli : ${e.message}")
        // Emits one fallback value, after which the flow completes.
        emit(fallback)
    }
