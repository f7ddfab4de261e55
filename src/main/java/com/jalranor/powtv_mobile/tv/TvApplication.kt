/*
 * Application entry point that sets up languages, starts the account-link checker and schedules
 * the Trakt sync in onCreate, and acts as Coil's image loader factory. The loader sizes its memory
 * cache and picks its disk cache size from the device's largeMemoryClass, and onTrimMemory clears
 * that same memory cache when memory runs low.
 */
package com.jalranor.powtv_mobile.tv

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte
import com.jalranor.powtv_mobile.data.trakt.TraktSyncWorker
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

@HiltAndroidApp
class TvApplication :
    Hilt_TvApplication(),
    ImageLoaderFactory {

    @Inject lateinit var verificateurLiaisonCompte: VerificateurLiaisonCompte

    override fun onCreate() {
        super.onCreate()
        AppLanguages.init(this)
        verificateurLiaisonCompte.demarre()
        TraktSyncWorker.schedule(this)
    }

    /**
     * Example: largeMemoryClass 256 gives 51.2 MB of memory cache, 512 is capped at 80 MB, 64 is
     * raised to 16 MB and also gets the 120 MB disk cache.
     */
    override fun newImageLoader(): ImageLoader {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryMb = activityManager.largeMemoryClass.toLong()
        // Budget du cache mémoire : un cinquième du largeMemoryClass, borné entre 16 et 80 Mo.
        val memoryBudgetBytes = max(
            16L * 1024 * 1024,
            min(80L * 1024 * 1024, memoryMb * 1024 * 1024 / 5),
        )
        // Cache disque Coil : 120 Mo si le largeMemoryClass est inférieur à 96 Mo, 200 Mo sinon.
        val diskSizeBytes = if (memoryMb < 96) {
            MIN_DISK_BYTES
        } else {
            MAX_DISK_BYTES
        }
        // allowRgb565 lets opaque images use 16 bits per pixel, and respectCacheHeaders(false)
        // keeps disk entries whatever the HTTP cache headers say.
        return ImageLoader.Builder(this)
            .memoryCache {
                // The 80 MB upper bound keeps the byte count within Int range for toInt.
                MemoryCache.Builder(this)
                    .maxSizeBytes(memoryBudgetBytes.toInt())
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(File(cacheDir, "coil_cache"))
                    .maxSizeBytes(diskSizeBytes)
                    .build()
            }
            .allowRgb565(true)
            .respectCacheHeaders(false)
            .build()
    }

    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels compare numerically, so UI_HIDDEN and the background levels, which sit above
        // RUNNING_LOW, also clear the cache; Coil.imageLoader returns the loader built by
        // newImageLoader.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            Coil.imageLoader(this).memoryCache?.clear()
        }
    }

    private companion object {
        const val MIN_DISK_BYTES = 120L * 1024 * 1024
        const val MAX_DISK_BYTES = 200L * 1024 * 1024
    }
}
