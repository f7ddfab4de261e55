/*
 * Sets up the process at startup. It configures the shared Coil image loader, and in onCreate it
 * starts the injected account-link checker and schedules Trakt sync work.
 */
package com.jalranor.powtv_mobile

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte
import com.jalranor.powtv_mobile.data.trakt.TraktSyncWorker
import com.jalranor.powtv_mobile.util.AppLanguages
import javax.inject.Inject
import okio.Path.Companion.toOkioPath

class PowTVApplication : Hilt_PowTVApplication(), ImageLoaderFactory {

    @Inject
    lateinit var verificateurLiaisonCompte: VerificateurLiaisonCompte

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                // The memory cache may use a quarter of the memory Coil treats as available.
                MemoryCache.Builder(this@PowTVApplication).maxSizePercent(0.25).build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache").toOkioPath())
                    .maxSizeBytes(256L * 1024 * 1024)
                    .build()
            }
            .allowRgb565(true)
            .crossfade(true)
            .respectCacheHeaders(false)
            .build()
    }

    override fun onCreate() {
        // super.onCreate() runs first, because reading the lateinit field below before it is
        // injected throws.
        super.onCreate()
        AppLanguages.init(this)
        verificateurLiaisonCompte.demarre()
        TraktSyncWorker.schedule(this)
    }
}
