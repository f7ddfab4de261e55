package com.jalranor.powtv_mobile.data.session

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.screenViewModel
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
import java.util.UUID
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profiles' mirror on the account: who is watching's profiles and the stand-in's profiles functions. */
@RunWith(RobolectricTestRunner::class)
class ProfileMirrorTest : AppTest() {

    /** The names of the profiles the stand-in holds for the device, read back through its device-profiles function. */
    private fun remote(activity: MainActivity): List<String> {
        val list = AppStart.toStandIn(activity, "functions/v1/device-profiles").getJSONArray("profiles")
        return List(list.length()) { list.getJSONObject(it).getString("name") }
    }

    // A profile the account holds comes into who is watching; one created, renamed and deleted there reaches the stand-in.
    @Test
    fun profilesAreMirroredOnTheAccount() {
        val activity = AppStart.launch(MainActivity::class.java)
        val grandma = JSONObject(mapOf("id" to UUID.randomUUID().toString(), "name" to "Grandma", "avatar_key" to ProfileAvatarCatalog.keys.first(), "position" to 0))
        AppStart.toStandIn(activity, "functions/v1/save-profile", "profile" to grandma)
        AppStart.open(activity, Screen.WhoIsWatching.route)
        val profiles = activity.screenViewModel<WhoIsWatchingViewModel>()
        ComposeTree.waitFor("the account's profile on the screen") { ComposeTree.has("Grandma") }

        profiles.addProfile("Kid", ProfileAvatarCatalog.keys.last(), null) {}
        ComposeTree.waitFor("the new profile on the stand-in") { remote(activity) == listOf("Grandma", "Kid") }
        val kid = profiles.profiles.value.single { it.name == "Kid" }
        profiles.saveProfileEdits(kid, "Junior", kid.avatarKey, null, false)
        ComposeTree.waitFor("the new name on the stand-in") { remote(activity) == listOf("Grandma", "Junior") }
        profiles.deleteProfile(profiles.profiles.value.single { it.name == "Junior" }) {}
        ComposeTree.waitFor("the profile gone from the stand-in") { remote(activity) == listOf("Grandma") }
    }
}
