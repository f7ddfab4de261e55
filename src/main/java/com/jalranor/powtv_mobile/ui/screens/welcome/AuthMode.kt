package com.jalranor.powtv_mobile.ui.screens.welcome

/** Modo de autenticacion: registro o inicio de sesion. */
internal enum class AuthMode {
    SignUp,
    Login,
}
