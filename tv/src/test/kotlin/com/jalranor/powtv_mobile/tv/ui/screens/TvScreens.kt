package com.jalranor.powtv_mobile.tv.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.jalranor.powtv_mobile.AppStart
import com.jalranor.powtv_mobile.ComposeTree
import com.jalranor.powtv_mobile.data.model.EpgProgram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.jalranor.powtv_mobile.tv.MainActivity
import com.jalranor.powtv_mobile.ui.navigation.Screen

/** The TV app behind its licence gate, the stand-in's playlist chosen, at [route]. */
fun tvAt(route: String): MainActivity {
    val activity = AppStart.launch(MainActivity::class.java)
    AppStart.choosePlaylist(activity)
    AppStart.open(activity, route)
    return activity
}

/** The TV app's main-screen [section] ("Guide", "Live TV") over the stand-in's M3U list, its guide downloaded. */
fun tvSection(section: String): MainActivity {
    val activity = AppStart.launch(MainActivity::class.java)
    AppStart.choosePlaylist(activity, m3u = true)
    AppStart.refreshGuide(activity)
    AppStart.open(activity, Screen.Main.route)
    ComposeTree.waitFor("the sidebar") { ComposeTree.has(section) }
    ComposeTree.click(section)
    return activity
}

/** The route shown, with its id and type arguments. */
fun MainActivity.shown(): List<String?> {
    val entry = AppStart.navController(this)!!.currentBackStackEntry!!
    return listOf(entry.destination.route, entry.arguments?.getString("id"), entry.arguments?.getString("type"))
}

/** Clicks the guide's block of [programme]: its title at its start time (the day's schedule repeats titles). */
fun clickProgramme(programme: EpgProgram) {
    val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(programme.start))
    fun texts(n: SemanticsNode): List<String> = listOf(ComposeTree.textOf(n)) + n.children.flatMap(::texts)
    val block = ComposeTree.nodes().filter { ComposeTree.textOf(it) == programme.title }
        .mapNotNull { title -> generateSequence(title) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) } }
        .firstOrNull { time in texts(it) } ?: throw AssertionError("No ${programme.title} at $time in the guide: ${ComposeTree.texts()}")
    block.config[SemanticsActions.OnClick].action!!.invoke()
    ComposeTree.settle(500)
}
