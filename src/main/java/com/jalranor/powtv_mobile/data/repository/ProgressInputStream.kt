/*
 * Counts the bytes passing through a wrapped stream and hands the running total to a callback
 * after each read that returns data.
 */
package com.jalranor.powtv_mobile.data.repository

import java.io.FilterInputStream
import java.io.InputStream

/**
 * InputStream wrapper qui notifie le nombre total d'octets lus apres chaque lecture.
 */
internal class ProgressInputStream(
    stream: InputStream,
    private val onBytesRead: (Long) -> Unit
) : FilterInputStream(stream) {

    private var readBytes = 0L

    override fun read(): Int {
        val b = super.read()
        if (b != -1) { readBytes++; onBytesRead(readBytes) }
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val n = super.read(b, off, len)
        // A result of -1 or 0 skips the callback, so reads of 100 then 50 bytes report 100, then
        // 150.
        if (n > 0) { readBytes += n; onBytesRead(readBytes) }
        return n
    }
}
