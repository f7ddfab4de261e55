package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.AppGraph
import com.jalranor.powtv_mobile.data.json
import com.jalranor.powtv_mobile.data.model.DevicePlaylistsResponse
import com.jalranor.powtv_mobile.data.model.PlaylistDeleteFunctionRequest
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.data.session.LoginType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudPlaylistSyncTest {
    private val graph = AppGraph()

    @After
    fun tearDown() = graph.close()

    @Test
    fun syncPushesAPendingDeletionAndAppliesRemoteAdds() = runBlocking {
        // The account's playlists as the server keeps them; deletions it accepts remove them.
        val remote = mutableListOf(SupabasePlaylist("pl-old", "Old", "m3u", "http://old.tv/list.m3u", null, null, false))
        val deletions = mutableListOf<PlaylistDeleteFunctionRequest>()
        var deleteCode = 503
        graph.route = { r ->
            when (r.path) {
                "/functions/v1/device-playlists" -> json(graph.gson.toJson(DevicePlaylistsResponse("active", remote.toList())))
                "/functions/v1/delete-playlist" -> {
                    val request = graph.gson.fromJson(r.body.readUtf8(), PlaylistDeleteFunctionRequest::class.java)
                    deletions += request
                    if (deleteCode == 200) remote.removeAll { it.id == request.playlistId }
                    MockResponse().setResponseCode(deleteCode)
                }
                else -> null
            }
        }
        graph.device.updateDeviceKey("k1")
        graph.session.addProfile(Profile(id = "p-old", name = "Old", color = 0, loginType = LoginType.M3U, m3uUrl = "http://old.tv/list.m3u", remotePlaylistId = "pl-old"))

        // Deleted while the server refuses: the deletion waits as a tombstone.
        assertFalse(graph.cloud.deletePlaylist("pl-old"))
        // Meanwhile two playlists are added to the account from elsewhere, and the server is back.
        remote += SupabasePlaylist("pl-m3u", "Films", "m3u", "http://films.tv/get.m3u", null, null, false)
        remote += SupabasePlaylist("pl-x", "Xtream", "xtream", "http://x.tv:8080/player_api.php", "u", "p", false)
        deleteCode = 200

        graph.cloud.syncPlaylists()

        assertEquals(listOf("pl-old" to "k1", "pl-old" to "k1"), deletions.map { it.playlistId to it.deviceKey })
        assertEquals(listOf("pl-m3u", "pl-x"), remote.map { it.id })
        val profiles = graph.session.profiles.first().associateBy { it.remotePlaylistId }
        assertEquals(setOf("pl-m3u", "pl-x"), profiles.keys)
        with(profiles.getValue("pl-m3u")) { assertEquals(listOf(LoginType.M3U, "http://films.tv/get.m3u"), listOf(loginType, m3uUrl)) }
        with(profiles.getValue("pl-x")) {
            assertEquals(
                listOf(LoginType.XTREAM, "http://x.tv:8080", "u", "p", "http://x.tv:8080/xmltv.php?username=u&password=p"),
                listOf(loginType, xtreamBaseUrl, xtreamUsername, xtreamPassword, epgUrl),
            )
        }
        // The tombstone was lifted: the next sync pushes nothing more.
        graph.cloud.syncPlaylists()
        assertEquals(2, deletions.size)
    }

    // Two account playlists with one url and username: the profile linked to the second keeps it; a profile made
    // on the device whose url the account holds is linked to it, and not made again over its own (its colour kept).
    @Test
    fun syncKeepsALinkedTwinAndLinksAProfileMadeOnTheDevice() = runBlocking {
        val url = "http://same.tv/get.m3u"
        graph.session.addProfile(Profile(id = "p-b", name = "B", color = 0, loginType = LoginType.M3U, m3uUrl = url, remotePlaylistId = "pl-b"))
        graph.session.addProfile(Profile(id = "p-new", name = "New", color = 7, loginType = LoginType.M3U, m3uUrl = "http://new.tv/get.m3u"))

        graph.cloud.syncPlaylists(listOf(
            SupabasePlaylist("pl-a", "A", "m3u", url, null, null, false),
            SupabasePlaylist("pl-b", "B", "m3u", url, null, null, false),
            SupabasePlaylist("pl-new", "New", "m3u", "http://new.tv/get.m3u", null, null, false),
        ))

        assertEquals(
            listOf(Triple("p-b", "pl-b", 0), Triple("p-new", "pl-new", 7)),
            graph.session.profiles.first().map { Triple(it.id, it.remotePlaylistId, it.color) },
        )
    }
}
