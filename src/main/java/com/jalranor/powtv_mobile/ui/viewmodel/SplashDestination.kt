/*
 * Closed set of screens the splash step can route to; because the class is sealed, a when over it
 * with no else branch must cover all eight objects.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

sealed class SplashDestination {
    object LanguageSelect : SplashDestination()
    object WelcomeAuth : SplashDestination()
    object Login : SplashDestination()
    object AuthError : SplashDestination()
    object Main : SplashDestination()
    object WhoIsWatching : SplashDestination()
    object Expired : SplashDestination()
    object ProfileSelection : SplashDestination()
}
