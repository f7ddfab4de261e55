package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv.stubs.StubServer
import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.auth.AuthRepository
import com.jalranor.powtv_mobile.data.device.DeviceRepository
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.di.NetworkModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The account and cloud-playlist repositories against the stand-in server, with the Supabase
 * service the app's NetworkModule provides (its address from the stand-in's system properties).
 */
@RunWith(RobolectricTestRunner::class)
class StandInServerTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            server.applySystemProperties()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            server.systemProperties().keys.forEach(System::clearProperty)
        }
    }

    private val graph = AppGraph()
    private val supabase = NetworkModule.provideSupabaseService(NetworkModule.provideRetrofit(graph.gson, graph.okHttp))
    private val device = DeviceRepository(supabase, graph.context)
    private val auth = AuthRepository(supabase, device, UserProfileRepository(graph.sessionStore, supabase, device, graph.session), graph.context)
    private val cloud = SupabasePlaylistRepository(supabase, device, auth, graph.session, graph.playlists, graph.sessionStore)

    @After
    fun tearDown() = graph.close()

    @Test
    fun signUpThenSignInOpensASessionAndAWrongPasswordIsRefused() = runBlocking {
        assertTrue(auth.signUpWithEmail("ana@example.com", "secret1").isSuccess)
        assertNotNull(auth.accessToken)
        auth.logout()

        val refused = auth.loginWithEmail("ana@example.com", "wrong-one")
        assertEquals("Invalid login credentials", refused.exceptionOrNull()?.message)
        assertNull(auth.accessToken)

        assertTrue(auth.loginWithEmail("ana@example.com", "secret1").isSuccess)
        assertNotNull(auth.accessToken)
        assertEquals("ana@example.com", auth.currentUser.value?.email)
    }

    @Test
    fun aPlaylistSavedToTheCloudComesBackOnTheNextSync() = runBlocking {
        assertTrue(device.registerDevice())
        val id = cloud.addPlaylist("Demo", "xtream", "http://127.0.0.1:8089", "demo", "demo")
        assertNotNull(id)

        cloud.syncPlaylists()

        val playlist = graph.session.profiles.first().single()
        assertEquals(
            listOf(id, "Demo", LoginType.XTREAM, "http://127.0.0.1:8089", "demo", "demo"),
            with(playlist) { listOf(remotePlaylistId, name, loginType, xtreamBaseUrl, xtreamUsername, xtreamPassword) },
        )
    }
}
