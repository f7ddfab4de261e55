package com.jalranor.powtv_mobile.ui.viewmodel

/** Cache-grootte plus vrije en totale ruimte, in bytes. */
data class CacheInfo(val cacheBytes: Long, val freeBytes: Long, val totalBytes: Long)
