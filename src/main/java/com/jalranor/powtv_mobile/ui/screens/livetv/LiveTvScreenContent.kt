/*
 * Lays out the Live TV screen as a composable that owns no state: every value arrives from the
 * caller as a State or MutableState, and each tap either writes to those holders or calls the
 * LiveTvViewModel. selectedTab chooses between the channel browser (value 0) and the EPG guide
 * (any other value). Inside the browser, showCategories switches between the category list and the
 * channel list. Both lists are filtered in memory against a search text, with query and items
 * passed through the same normaliserRecherche, and the filtered results are remembered so they are
 * recomputed only when the source list or the query changes. In the guide, a tapped program is
 * handled in the caller's coroutine scope.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.screens.series.translateCategory
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Contenu principal de l’écran Live TV (paquet `livetv`) :
 * - en-tête avec le profil actif et, si l’EPG est disponible, le choix d’onglet,
 * - onglet 0 : catégories (avec recherche) ou chaînes de la catégorie (avec recherche, grille/liste),
 * - autre onglet : barre de catégories puis guide EPG.
 */
@Composable
internal fun LiveTvScreenContent(
    rechercheCatOuverte: MutableState<Boolean>,
    rechercheCat: MutableState<String>,
    categoriesListState: LazyListState,
    viewModel: LiveTvViewModel,
    showCategories: MutableState<Boolean>,
    rechercheChaine: MutableState<String>,
    rechercheChaineOuverte: MutableState<Boolean>,
    channelsGridState: LazyGridState,
    channelsListState: LazyListState,
    onChannelTap: (PlaylistItem) -> Unit,
    categories: State<List<String>>,
    selectedCategory: State<String>,
    scope: CoroutineScope,
    playerViewModel: GlobalPlayerViewModel,
    context: Context,
    activeProfile: State<Profile?>,
    showProfileSheet: MutableState<Boolean>,
    showEpg: State<Boolean>,
    selectedTab: MutableState<Int>,
    isGrid: MutableState<Boolean>,
    channels: State<List<PlaylistItem>>,
    onMvToggle: (PlaylistItem) -> Unit,
    epgLoading: State<Boolean>
) {
    // The column fills the screen and starts below the status bar, so the header is never drawn
    // under it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The pill is pinned to the start edge of the centred Box so the tab switcher can stay
            // centred. Its callback only sets showProfileSheet to true, and nothing in this
            // composable sets it back.
            LiveProfilePill(
                activeProfile.value,
                { showProfileSheet.value = true },
                Modifier.align(Alignment.CenterStart)
            )

            // The tab switcher appears only when showEpg is true. Without it nothing here changes
            // selectedTab, so the screen stays on whatever tab value the caller holds.
            if (showEpg.value) {
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                ) {
                    Row {
                        IconButton(onClick = {
                            // Un nouvel appui sur l’onglet des chaînes ramène aux catégories
                            if (selectedTab.value == 0) showCategories.value = true
                            selectedTab.value = 0
                        }) {
                            // The active tab's icon takes the primary colour, and the other tab's
                            // icon takes the muted onSurfaceVariant colour.
                            Icon(
                                imageVector = Icons.Default.VideoLibrary,
                                contentDescription = stringResource(R.string.channels),
                                tint = if (selectedTab.value == 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // Switching to the guide leaves showCategories and both search texts
                        // untouched, so coming back shows the browser as it was left.
                        IconButton(onClick = { selectedTab.value = 1 }) {
                            Icon(
                                imageVector = Icons.Default.Today,
                                contentDescription = stringResource(R.string.epg),
                                tint = if (selectedTab.value == 1) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(4.dp))

        // Only the value 0 shows the channel browser; 1 or any other value falls through to the
        // guide branch.
        if (selectedTab.value == 0) {
            if (showCategories.value) {
                // The copy is remembered with categories.value as its key, so it is rebuilt only
                // when that list changes.
                val cats = remember(categories.value) { categories.value.toList() }
                // Clé de recherche : nom brut et nom traduit, séparés par un caractère nul
                val categoriesTrad = cats.map { cat ->
                    normaliserRecherche(cat) + "\u0000" + normaliserRecherche(translateCategory(cat))
                }
                // categoriesTrad is a new list on every recomposition, but remember compares keys
                // with equals, so equal contents still reuse the cached result. Because of the
                // separator, a query can match inside the raw name or inside the translated name,
                // but not across their junction unless the query itself contains the null
                // character.
                val catsFiltre = remember(cats, categoriesTrad, rechercheCat.value) {
                    val q = normaliserRecherche(rechercheCat.value)
                    // An empty normalised query returns the full category list as is, with no
                    // filtering pass.
                    if (q.isEmpty()) {
                        cats
                    } else {
                        // filterIndexed keeps indices aligned with categoriesTrad, which was built
                        // from cats in the same order. For example, with cats ["A","B"] and only
                        // key 1 containing the query, the result is ["B"].
                        cats.filterIndexed { index, _ -> categoriesTrad[index].contains(q) }
                    }
                }

                // Barre de recherche au-dessus des catégories
                BarreRecherche(
                    rechercheCatOuverte.value,
                    rechercheCat.value,
                    stringResource(R.string.search_a_category),
                    { rechercheCatOuverte.value = true },
                    { q: String -> rechercheCat.value = q },
                    { rechercheCatOuverte.value = false; rechercheCat.value = "" }
                )

                // Picking a category selects it in the view model, switches to the channel list,
                // and clears and closes the channel search, so a query typed for the previous
                // category does not filter the new one.
                LiveCategoriesScreen(
                    catsFiltre,
                    categoriesListState,
                    { category: String ->
                        viewModel.selectCategory(category)
                        showCategories.value = false
                        rechercheChaine.value = ""; rechercheChaineOuverte.value = false
                    }
                )
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Going back to the categories keeps the selected category, the category
                    // search and the channel search as they are.
                    IconButton(onClick = { showCategories.value = true }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The toggle flips the flag first and then reads it, so the text is
                        // cleared only on closing. For example, open→closed empties
                        // rechercheChaine, while closed→open keeps it.
                        IconButton(onClick = { rechercheChaineOuverte.value = !rechercheChaineOuverte.value; if (!rechercheChaineOuverte.value) rechercheChaine.value = "" }) {
                            Icon(
                                imageVector = if (rechercheChaineOuverte.value) Icons.Default.Close else Icons.Default.Search,
                                contentDescription = null
                            )
                        }
                        // The icon shows the layout the tap switches to: the list icon while in
                        // grid mode, and the grid icon while in list mode.
                        IconButton(onClick = { isGrid.value = !isGrid.value }) {
                            Icon(
                                imageVector = if (isGrid.value) Icons.AutoMirrored.Filled.ViewList else Icons.Default.GridView,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
                // The filter below runs whether or not the field is visible. It has no effect
                // while hidden because every path here that closes the field also empties the
                // query.
                if (rechercheChaineOuverte.value) {
                    ChampRecherche(
                        rechercheChaine.value,
                        stringResource(R.string.search_a_channel),
                        { s: String -> rechercheChaine.value = s }
                    )
                }
                // Only the channel name is matched, after the same normalisation as the query; an
                // empty query returns channels.value unchanged.
                val chainesFiltre = remember(channels.value, rechercheChaine.value) {
                    val q = normaliserRecherche(rechercheChaine.value)
                    if (q.isEmpty()) {
                        channels.value
                    } else {
                        channels.value.filter { c -> normaliserRecherche(c.name).contains(q) }
                    }
                }
                // The favourite toggle goes straight to viewModel.toggleFavorite, while channel
                // taps and onMvToggle are forwarded to the caller's callbacks.
                LiveChannelsScreen(
                    chainesFiltre,
                    isGrid.value,
                    viewModel,
                    channelsGridState,
                    channelsListState,
                    { item: PlaylistItem -> viewModel.toggleFavorite(item) },
                    onChannelTap,
                    { ch: PlaylistItem -> onMvToggle(ch) }
                )
            }
        } else {
            // In the guide, categories are chosen from this horizontal row instead of the category
            // list, and no category search applies to it.
            LazyRow(
                modifier = Modifier.padding(bottom = 10.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each category name is used as its item key, so the list is expected to hold each
                // name only once.
                items(categories.value.toList(), key = { it }) { category ->
                    val label = translateCategory(category)
                    // The selected category is drawn as a filled tonal button and the others as
                    // outlined buttons. Both call selectCategory, which in this branch does not
                    // touch showCategories.
                    if (selectedCategory.value == category) {
                        FilledTonalButton(onClick = { viewModel.selectCategory(category) }) { Text(label) }
                    } else {
                        OutlinedButton(onClick = { viewModel.selectCategory(category) }) { Text(label) }
                    }
                }
            }
            // The guide receives channels.value without the channel-search filter, along with the
            // loading flag. The program callback below is the only place this composable uses
            // scope, playerViewModel and context.
            EpgGuideScreen(
                channels.value,
                viewModel,
                epgLoading.value,
                onChannelTap,
                { channel: PlaylistItem, program: EpgProgram ->
                    // L’heure de l’appui est figée avant le lancement de la lecture
                    val now = System.currentTimeMillis()
                    // Resolving the stream is a suspend call, so it runs in the screen scope:
                    // live → the channel, past → its replay, future → a scheduled recording.
                    scope.launch {
                        // ProgramAction returns a callable, which the trailing parentheses invoke
                        // at once inside the launched coroutine, using the tap time captured
                        // above.
                        ProgramAction(program, now, viewModel, channel, playerViewModel, context)()
                    }
                }
            )
        }
    }
}
