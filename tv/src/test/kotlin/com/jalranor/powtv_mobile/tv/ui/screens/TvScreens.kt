package com.jalranor.powtv_mobile.tv.ui.screens

import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.tv.MainActivity

/** The TV app behind its licence gate, the stand-in's playlist chosen, at [route]. */
fun tvAt(route: String): MainActivity {
    val activity = AppStart.launch(MainActivity::class.java)
    AppStart.choosePlaylist(activity)
    AppStart.open(activity, route)
    return activity
}

/** The route shown, with its id and type arguments. */
fun MainActivity.shown(): List<String?> {
    val entry = AppStart.navController(this)!!.currentBackStackEntry!!
    return listOf(entry.destination.route, entry.arguments?.getString("id"), entry.arguments?.getString("type"))
}
