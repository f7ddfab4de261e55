/*
 * Lists the app's navigation destinations as singletons that each hold a route pattern, where the
 * brace segments are placeholders for the navigation graph to match. Destinations with arguments
 * add createRoute, which builds the concrete string to navigate to. Its segments must stay in step
 * with the pattern, or the route will not resolve.
 */
package com.jalranor.powtv_mobile.ui.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object WelcomeAuth : Screen("welcome_auth")
    object ProfileSelection : Screen("profile_selection")
    object AuthError : Screen("auth_error")
    object ManageProfiles : Screen("manage_profiles")
    object ProfileEditInfo : Screen("profile_info_edit/{id}") {
        fun createRoute(id: String) = "profile_info_edit/$id"
    }
    object Splash : Screen("splash")
    object Main : Screen("main")
    object Details : Screen("details/{id}/{type}?origin={origin}") {
        /**
         * origin is a query parameter, so it may be left out; for example, ("42", "movie") gives
         * details/42/movie?origin=default.
         */
        fun createRoute(id: String, type: String, origin: String = "default"): String {
            return "details/$id/$type?origin=$origin"
        }
    }
    object Player : Screen("player/{url}?id={id}&seriesId={seriesId}&episodeId={episodeId}") {
         fun createRoute(
            url: String, 
            localId: Int? = null, 
            seriesId: String? = null, 
            episodeId: Int? = null
         ): String {
             val base = "player/$url"
             // Only non-null arguments are appended. For example, createRoute("abc", localId = 5,
             // episodeId = 9) yields player/abc?id=5&episodeId=9, and with no optional arguments
             // the bare player/abc comes back with no trailing question mark.
             val params = mutableListOf<String>()
             if (localId != null) params.add("id=$localId")
             if (seriesId != null) params.add("seriesId=$seriesId")
             if (episodeId != null) params.add("episodeId=$episodeId")
             
             return if (params.isEmpty()) base else "$base?${params.joinToString("&")}"
         }
    }
    object CategoryVisibility : Screen("settings/categories/{profileId}/{type}") {
        fun createRoute(profileId: String, type: String) = "settings/categories/$profileId/$type"
    }
    object Settings : Screen("settings")
    object EditPlaylist : Screen("settings/playlist/{id}") {
        fun createRoute(id: String) = "settings/playlist/$id"
    }
    object EpgSettings : Screen("settings/epg")
    object CategoryGrid : Screen("category/{type}/{category}") {
        fun createRoute(type: String, category: String): String {
            // The category name is Base64 encoded with URL-safe letters, no line breaks and no
            // padding. This lets names with slashes, spaces or other reserved characters fit in
            // one path segment, and the receiving screen must decode with the same flags.
            val encoded = android.util.Base64.encodeToString(category.toByteArray(Charsets.UTF_8), android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
            return "category/$type/$encoded"
        }
    }
    object Search : Screen("search")
    object Downloads : Screen("downloads")
    object History : Screen("history")
    object LiveTv : Screen("livetv")
    object Expired : Screen("expired")
    object WhoIsWatching : Screen("who_is_watching")
    object LanguageSelect : Screen("language_select")
    object TmdbList : Screen("tmdb_list/{kind}") {
        fun createRoute(kind: String) = "tmdb_list/$kind"
    }
}
