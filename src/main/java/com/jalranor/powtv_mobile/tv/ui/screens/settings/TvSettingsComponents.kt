/*
 * Building blocks for the TV settings screens: a shared palette and font, a setting row, a
 * subtitle preview, a permanent help panel and two modal dialogs. A screen provides
 * LocalAideReglage with a callback. Each SettingsActionItem calls it with its title and
 * description when it gains focus, and the screen can feed those values back into
 * PanneauAideReglage. Strings of the form "label — detail" are split by optionDepuis into
 * OptionReglage values, which TvChoixDialog lists. Both dialogs move focus to a chosen button or
 * option right after they open. Neither dialog closes itself; the caller stops composing it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvDialogButton
import kotlinx.coroutines.yield

// ─── Palette TV ──────────────────────────────────────────────────────────────

private val FondCarte = Color(0xFF1A1A1A)       // fond des options
private val FondPanneau = Color(0xFF101010)      // panneau d'aide — strictement neutre
/**
 * Internal, so other files in the same module can reuse this accent and the secondary text colour
 * below.
 */
internal val Rouge = Color(0xFFE50914)           // accent

private val TextePrincipal = Color(0xFFFFFFFF)
internal val TexteSecondaire = Color(0xFFB3B3B3)
private val TexteDiscret = Color(0xFF6E6E78)     // titres de groupe, aides au repos
private val Bordure = Color(0x33FFFFFF)           // bordure fine (~20 %)

/** Anton — police condensée de la TV. */
val AntonTv = FontFamily(Font(R.font.anton))

// ─── Aide positionnelle ──────────────────────────────────────────────────────

/**
 * Rappel par lequel un réglage publie son aide (titre, texte complémentaire)
 * vers le panneau de droite. Ne fait rien par défaut.
 */
val LocalAideReglage = staticCompositionLocalOf<(ancre: String, complement: String?) -> Unit> { { _, _ -> } }

/** « Texte — sous-texte » : convention d'entrée des réglages, cassée ici en deux lignes. */
fun optionDepuis(texte: String): OptionReglage {
    // The separator is three characters: space, em dash, space. Only the first occurrence splits.
    // For example, "Auto — follows system — beta" gives "Auto" and "follows system — beta".
    val sep = texte.indexOf(" — ")
    // With no separator the whole text becomes the single label. sep + 3 skips the separator
    // itself, so text ending in " — " yields an empty second part.
    return if (sep < 0) OptionReglage(texte)
    else OptionReglage(texte.substring(0, sep), texte.substring(sep + 3))
}

// ─── Briques atomiques ───────────────────────────────────────────────────────

/** Interrupteur TV : rouge quand actif, neutre quand désactivé. */
@Composable
fun InterrupteurTv(checke: Boolean, focused: Boolean) {
    // The 46×26 track minus 3dp padding leaves a 40×20 inner area. The 20dp knob therefore sits
    // flush at one end, and the content alignment flips it between start (off) and end (on). Focus
    // only changes the off track's opacity, 0.16 at rest and 0.28 when focused. The on track is
    // red either way.
    Box(
        modifier = Modifier
            .size(width = 46.dp, height = 26.dp)
            .background(
                if (checke) Rouge else Color.White.copy(alpha = if (focused) 0.28f else 0.16f),
                CircleShape,
            )
            .padding(3.dp),
        contentAlignment = if (checke) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(modifier = Modifier.size(20.dp).background(Color.White, CircleShape))
    }
}

/** Titre de groupe : majuscules, tracking large, gris discret. La rouge ne s'y pose jamais. */
@Composable
fun TitreGroupeReglages(texte: String, modifier: Modifier = Modifier) {
    Text(
        text = texte.uppercase(),
        modifier = modifier.padding(start = 6.dp, top = 14.dp, bottom = 2.dp),
        color = TexteDiscret,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.6.sp,
    )
}

/** Nature d'un réglage : action, choix dans une liste, interrupteur ou simple information. */
internal enum class TypeReglage { ACTION, CHOIX, INTERRUPTEUR, INFO }

/** Taille du libellé principal des réglages et des options. */
internal val ReglagesTaillePrincipale = 15.sp

/**
 * Ligne de réglage : icône, titre, valeur ou état, puis un chevron (choix) ou un interrupteur.
 * Le focus publie le titre et l'aide vers le panneau de droite ; [accent] met la valeur en rouge.
 */
@Composable
internal fun SettingsActionItem(
    title: String,
    subtitle: String?,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: TypeReglage = TypeReglage.ACTION,
    checked: Boolean = false,
    description: String? = null,
    accent: Boolean = false,
    subtitleMaxLines: Int = 1,
    subtitleFontSize: TextUnit = 13.sp,
) {
    // Read once per composition. Outside a provider this is the default no-op, so the row still
    // works but publishes no help.
    val aide = LocalAideReglage.current
    // Per-row focus flag. It drives the subtitle colour and the switch's off-track shade.
    var focused by remember { mutableStateOf(false) }
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                focused = it.isFocused
                // Help is published only when focus arrives; losing focus clears nothing. The
                // panel keeps showing the last focused row. A null description still sends the
                // title, so the panel shows the title alone.
                if (it.isFocused) aide(title, description)
            },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = FondCarte,
            contentColor = TextePrincipal,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontSize = ReglagesTaillePrincipale, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // A null or empty subtitle is left out entirely, so the title is centred
                // vertically on its own.
                if (!subtitle.isNullOrEmpty()) {
                    Text(
                        subtitle,
                        color = when {
                            accent -> Rouge
                            focused -> Color.Black.copy(alpha = 0.7f)
                            else -> TexteSecondaire
                        },
                        fontSize = subtitleFontSize,
                        maxLines = subtitleMaxLines,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // ACTION and INFO rows show no trailing element. Both remain clickable because onClick
            // is always wired to the Surface.
            when (type) {
                TypeReglage.INTERRUPTEUR -> InterrupteurTv(checked, focused)
                TypeReglage.CHOIX -> Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(20.dp))
                else -> {}
            }
        }
    }
}

// ─── Aperçu des réglages visuels ────────────────────────────────────────────

/** Aperçu des sous-titres avec la taille et la couleur choisies, sur un dégradé sombre. */
@Composable
fun ApercuSousTitres(taille: Int, couleur: Int) {
    // couleur is a packed ARGB int handed to Color(Int), and taille is read as sp. The sample line
    // therefore matches what the chosen settings would render.
    val forme = RoundedCornerShape(14.dp)
    // A fixed dark gradient stands in for video, so light subtitle colours can be judged against
    // it.
    val scrim = Brush.verticalGradient(
        listOf(Color(0xFF2A2F3A), Color(0xFF0C0D10)),
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(scrim, forme)
            .border(0.5.dp, Bordure, forme)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.subtitle_preview).uppercase(),
            color = TexteSecondaire,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Spacer(Modifier.height(22.dp))
        // Ligne d'exemple centrée, rendue avec la taille et la couleur choisies.
        Text(
            text = stringResource(R.string.subtitle_preview_sample),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = TextStyle(
                color = Color(couleur),
                fontSize = taille.sp,
                fontWeight = FontWeight.Medium,
                shadow = Shadow(color = Color.Black, blurRadius = 6f),
            ),
        )
        // Bottom space balances the label above so the sample line sits near the middle.
        Spacer(Modifier.height(10.dp))
    }
}

// ─── Panneau permanent de droite ─────────────────────────────────────────────

/**
 * Panneau d'aide : placeholder tant qu'aucun titre n'est fourni, puis titre
 * et description pour les items qui en portent une.
 */
@Composable
fun PanneauAideReglage(titre: String?, texte: String?, modifier: Modifier = Modifier) {
    // Full height with its own background and a thin border, so it reads as a separate column
    // beside the list.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(FondPanneau)
            .border(0.5.dp, Bordure)
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null title selects the placeholder, and texte is ignored in that case. Any non-null
        // title, even empty, switches to the titled layout.
        if (titre == null) {
            Icon(
                imageVector = Icons.Default.TouchApp,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = TexteDiscret,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.settings_help_placeholder),
                color = TexteDiscret,
                fontSize = 14.sp,
                lineHeight = 21.sp,
            )
        } else {
            // Micro-marque rouge au-dessus du titre.
            Box(modifier = Modifier.size(width = 28.dp, height = 3.dp).background(Rouge, CircleShape))
            Spacer(Modifier.height(14.dp))
            Text(
                text = titre,
                color = TextePrincipal,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp,
            )
            // Blank or whitespace-only text is hidden here, a stricter test than the row's empty
            // check on subtitles. The title then stands alone with no trailing spacer.
            if (!texte.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = texte,
                    color = TexteSecondaire,
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                )
            }
        }
    }
}

/**
 * Two-button confirmation modal. Back or a tap outside calls onAnnuler, the same as the cancel
 * button. Focus starts on cancel so an accidental confirm press is less likely.
 */
@Composable
fun TvConfirmationDialog(
    titre: String,
    texte: String,
    confirmer: String,
    onConfirmer: () -> Unit,
    onAnnuler: () -> Unit,
) {
    val annulerRequester = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once when the dialog enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // Suspends once so the dialog content can compose and attach the requester before focus is
        // requested.
        yield()
        // requestFocus throws if the requester is not attached. runCatching absorbs that, leaving
        // focus wherever the system places it.
        runCatching { annulerRequester.requestFocus() }
    }
    Dialog(onDismissRequest = onAnnuler) {
        val forme = RoundedCornerShape(18.dp)
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(Color(0xFF141414), forme)
                .border(0.5.dp, Bordure, forme)
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = titre,
                color = TextePrincipal,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = texte,
                color = TexteSecondaire,
                fontSize = 14.sp,
                lineHeight = 21.sp,
            )
            Spacer(Modifier.height(24.dp))
            // The buttons are grouped for d-pad navigation and packed to the end with 12dp between
            // them. Cancel comes first, confirm last.
            Row(
                modifier = Modifier.fillMaxWidth().focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
            ) {
                // Le bouton Annuler reçoit le focus initial.
                TvDialogButton(
                    stringResource(R.string.cancel),
                    onAnnuler,
                    modifier = Modifier.focusRequester(annulerRequester),
                )
                // Confirming does not dismiss anything here. onConfirmer must stop composing this
                // dialog, or it stays on screen.
                TvDialogButton(confirmer, onConfirmer)
            }
        }
    }
}

/**
 * Single-choice modal over a list of options. The option at index selection is marked and receives
 * focus first. onChoix gets the chosen index, and closing is left to the caller.
 */
@Composable
fun TvChoixDialog(
    titre: String,
    options: List<OptionReglage>,
    selection: Int,
    onChoix: (Int) -> Unit,
    onFermer: () -> Unit,
) {
    // Attached only to the option whose index equals selection. With an out-of-range selection
    // such as -1, no option holds it, and the focus request below fails silently.
    val choixRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        yield()
        runCatching { choixRequester.requestFocus() }
    }
    // Turning off the platform default width lets the fixed 560dp width apply instead of the
    // system's dialog width.
    Dialog(
        onDismissRequest = onFermer,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val forme = RoundedCornerShape(18.dp)
        // The 480dp cap plus the inner vertical scroll makes long option lists scroll inside the
        // dialog instead of overflowing the screen.
        Column(
            modifier = Modifier
                .width(560.dp)
                .heightIn(max = 480.dp)
                .background(Color(0xFF141414), forme)
                .border(0.5.dp, Bordure, forme)
                .padding(28.dp),
        ) {
            Text(titre, color = TextePrincipal, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(18.dp))
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .focusGroup(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // courant marks the option currently in effect, which is separate from the one the
                // d-pad is on.
                options.forEachIndexed { index, option ->
                    val courant = index == selection
                    // Each option tracks its own focus, so its text and marker can switch to black
                    // on the white focused fill.
                    var focused by remember { mutableStateOf(false) }
                    Surface(
                        onClick = { onChoix(index) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (courant) Modifier.focusRequester(choixRequester) else Modifier)
                            .onFocusChanged { focused = it.isFocused },
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = if (courant) Color.White.copy(alpha = 0.10f) else FondCarte,
                            contentColor = TextePrincipal,
                            focusedContainerColor = Color.White,
                            focusedContentColor = Color.Black,
                        ),
                    ) {
                        // The box lets the marker overlay the label's right edge instead of taking
                        // space in a row.
                        Box(Modifier.fillMaxWidth()) {
                            // The 48dp end padding reserves room for the marker (18dp padding plus
                            // a 12dp icon is 30dp), so long labels never run under it.
                            Text(
                                option.libelle,
                                color = when {
                                    // Focus is tested first: a focused option is black on white
                                    // even if it is the current one. The current option is white,
                                    // and the others are grey.
                                    focused -> Color.Black
                                    courant -> TextePrincipal
                                    else -> TexteSecondaire
                                },
                                fontSize = ReglagesTaillePrincipale,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                modifier = Modifier.padding(start = 18.dp, end = 48.dp, top = 13.dp, bottom = 13.dp),
                            )
                            // Only the current option carries the marker. It is red at rest and
                            // black when focused so it stays visible on the white fill.
                            if (courant) {
                                Icon(
                                    imageVector = Icons.Default.Favorite,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .align(Alignment.CenterEnd)
                                        .padding(end = 18.dp)
                                        .size(12.dp),
                                    tint = if (focused) Color.Black else Rouge,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
