package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel.TestConnexion
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

// Server connectivity test used by the settings screens.
//   • Joignable   : the server answered → the URL/DNS/network are fine,
//     whatever the HTTP code.
//   • Injoignable : nothing answered. The cause helps the user fix it
//     (DNS = wrong address, delais = timeout, refuse = connection refused).
//
// Le client utilise le resolveurDns du ViewModel afin que le diagnostic
// passe par le même résolveur.
internal class ConnexionTester(
    private val viewModel: SettingsViewModel,
) {
    suspend fun testerConnexion(racine: String): SettingsViewModel.TestConnexion {
        // Un client dédié, sans suivi des redirections, avec des délais courts.
        val client = OkHttpClient.Builder()
            .dns(viewModel.resolveurDns)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
        val inconnu = TestConnexion.Injoignable(TestConnexion.Cause.AUTRE)
        val debut = System.nanoTime()
        return try {
            // Any HTTP status counts as reachable. The response is closed at once because only
            // reachability matters.
            client.newCall(Request.Builder().url(racine).head().build())
                .execute().close()
            // Nanoseconds to milliseconds, for example 250_000_000 ns gives 250 ms.
            val ms = (System.nanoTime() - debut) / 1_000_000
            TestConnexion.Joignable(ms)
        } catch (_: UnknownHostException) {
            // The specific causes must stay above the final catch-all, or they would all be
            // reported as AUTRE.
            TestConnexion.Injoignable(TestConnexion.Cause.DNS)
        } catch (_: InterruptedIOException) {
            // SocketTimeoutException hérite d'InterruptedIOException.
            TestConnexion.Injoignable(TestConnexion.Cause.DELAI)
        } catch (_: ConnectException) {
            TestConnexion.Injoignable(TestConnexion.Cause.REFUSE)
        } catch (_: Exception) {
            // A malformed root URL also ends up here, because building the request throws.
            inconnu
        }
    }
}
