package com.jalranor.powtv_mobile.start

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jalranor.powtv_mobile.PowTVApplication
import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The manifest's application: Hilt injects it, and its onCreate starts the account-link check and the Trakt worker. */
@RunWith(RobolectricTestRunner::class)
class PowTVApplicationTest {

    @Test
    fun theApplicationIsInjectedStartsTheLinkCheckAndSchedulesTheTraktWorker() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        assertTrue("the manifest's application is ${app.javaClass}", app is PowTVApplication)

        val verificateur = (app as PowTVApplication).verificateurLiaisonCompte
        val started = VerificateurLiaisonCompte::class.java.getDeclaredField("demarre").apply { isAccessible = true }
        assertTrue("VerificateurLiaisonCompte.demarre() ran", started.getBoolean(verificateur))

        // On a device androidx.startup (the manifest's InitializationProvider) initialises WorkManager
        // before the application's onCreate; Robolectric installs no content provider, so WorkManager
        // is initialised here and onCreate run again (injection and demarre() run once).
        WorkManager.initialize(app, Configuration.Builder().build())
        app.onCreate()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("trakt-sync-periodic").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
    }
}
