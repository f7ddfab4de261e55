/*
 * Covers the welcome screen's email account under Robolectric: an account is created, a wrong
 * password is refused, the right one signs in, and a password reset is requested. welcome()
 * reopens the route before each step and waits for the Email and Password fields, because a
 * successful sign-up or sign-in moves the app on to the licence gate, the Expired route.
 * AuthViewModel is fetched from the activity's ViewModelProvider to read the signed-in user.
 */
package com.jalranor.powtv_mobile.ui.screens.welcome

import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.AppTest
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The welcome screen's account, over the stand-in's sign-in service. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WelcomeAuthTest : AppTest() {

    private fun welcome(activity: MainActivity) {
        AppStart.open(activity, Screen.WelcomeAuth.route)
        ComposeTree.waitFor("the welcome screen") { ComposeTree.has("Email") && ComposeTree.has("Password") }
    }

    // An account created, signed in again (a wrong password refused first), and a password reset asked for.
    @Test
    fun anAccountIsCreatedSignedInAndItsPasswordResetAsked() {
        val activity = AppStart.launch(MainActivity::class.java)
        // Fetched before the screen opens so currentUser can be polled once the account exists.
        val auth = ViewModelProvider(activity)[AuthViewModel::class.java]
        welcome(activity)
        ComposeTree.type("Email", "viewer@stand.in")
        ComposeTree.type("Password", "secret1")
        ComposeTree.type("Confirm password", "secret1")
        // Several nodes can read "Create account"; clickLast takes the last of them.
        ComposeTree.clickLast("Create account")
        // Both must hold at once: the user's email is set and the route is Expired.
        ComposeTree.waitFor("the account open, and the splash on to the licence gate") {
            auth.currentUser.value?.email == "viewer@stand.in" && AppStart.route(activity) == Screen.Expired.route
        }

        welcome(activity)
        // The screen opens in sign-up mode, with Confirm password; this link switches it to
        // sign-in.
        ComposeTree.click("Already have an account? Sign in")
        ComposeTree.type("Email", "viewer@stand.in")
        ComposeTree.type("Password", "wrong1")
        ComposeTree.clickLast("Sign in")
        ComposeTree.waitFor("the refusal") { ComposeTree.has("Invalid login credentials") }
        // A refused sign-in leaves the app on the WelcomeAuth route.
        assertEquals(Screen.WelcomeAuth.route, AppStart.route(activity))
        welcome(activity)
        ComposeTree.click("Already have an account? Sign in")
        ComposeTree.type("Email", "viewer@stand.in")
        ComposeTree.type("Password", "secret1")
        ComposeTree.clickLast("Sign in")
        ComposeTree.waitFor("signed in, on to the licence gate") { AppStart.route(activity) == Screen.Expired.route }

        welcome(activity)
        ComposeTree.click("Already have an account? Sign in")
        ComposeTree.click("Forgot password?")
        ComposeTree.waitFor("the reset dialog") { ComposeTree.has("Reset your password") }
        ComposeTree.type("Email", "viewer@stand.in")
        ComposeTree.click("Send link")
        // Passes once the confirmation text is shown after Send link.
        ComposeTree.waitFor("the link sent") { ComposeTree.has("A link to reset your password has been sent.") }
    }
}
