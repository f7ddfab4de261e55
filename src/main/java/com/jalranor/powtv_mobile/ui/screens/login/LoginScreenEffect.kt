/*
 * Navigates to the main screen when the login state is Success and otherwise does nothing.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState

suspend fun loginScreenEffect(
    navController: NavController,
    loginState: State<LoginState>
) {
    if (loginState.value is LoginState.Success) {
        navController.navigate(Screen.Main.route) {
            // Clears the whole back stack, so Back cannot return to login.
            popUpTo(0) { inclusive = true }
        }
    }
}
