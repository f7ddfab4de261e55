/*
 * Gathers the shared pieces of the premium screens: a palette, a composition local of
 * Trakt-watched ids, and glass-styled bars, buttons, fields, tabs, posters and empty states.
 * Colors come from PowUi and glass shapes and fills from PowGlass, so changing those objects
 * restyles every screen that uses these composables. Posters flow from GlassPosterCard to
 * PosterArt, which shows a Coil image or the private PosterPlaceholder and checks
 * LocalTraktWatched for a badge. Values arrive as parameters and events leave only through
 * callbacks.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassButtonRed
import com.jalranor.powtv_mobile.ui.theme.glassCircle

/** Couleurs communes des écrans « premium » (fond profond, textes, accent rouge). */
object PowUi {
    /**
     * This palette is also used by the loading overlays. accentRed marks focus, selection, primary
     * actions and the watched badge throughout.
     */
    val bgPage: Color = Color(0xFF050507)
    val accentRed: Color = Color(0xFFE50914)
    val textPrimary: Color = Color(0xFFFFFFFF)
    val textSecond: Color = Color(0xFFB8B8C0)
    val textMuted: Color = Color(0xFF6B6B75)
}

/**
 * Titres déjà vus selon Trakt (ids TMDB), fournis par l'écran principal. Vide par défaut : sans
 * fournisseur, aucune affiche ne porte la pastille « vu ».
 */
val LocalTraktWatched: ProvidableCompositionLocal<Set<Int>> = compositionLocalOf { emptySet() }

/**
 * Fond des écrans premium : un léger voile rouge en haut qui se fond dans [PowUi.bgPage]. Le
 * contenu est posé par-dessus, sur toute la surface.
 */
@Composable
fun PremiumScreen(content: @Composable BoxScope.() -> Unit) {
    // The two background modifiers stack in order. The page color is painted first, then the
    // gradient on top of it, going from 10% red at the very top to transparent at 35% of the
    // height, so the lower 65% shows bgPage alone.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PowUi.bgPage)
            .background(
                Brush.verticalGradient(
                    0f to PowUi.accentRed.copy(alpha = 0.10f),
                    0.35f to Color.Transparent,
                ),
            ),
        content = content,
    )
}

/** Barre du haut des écrans premium : retour, titre sur une ligne, puis les [actions]. */
@Composable
fun GlassTopBar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsPremium.lambda1,
) {
    // statusBars insets keep the buttons clear of the system status bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), onClick = onBack)
        // weight(1f) gives the title all the space left between the back button and the actions. A
        // long title therefore ends in an ellipsis instead of pushing the actions off screen.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = PowUi.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Actions are placed in the same Row, so they share its 10 dp spacing and vertical
        // centering.
        actions()
    }
}

/** Bouton rond en verre, sans ondulation au toucher. */
@Composable
fun GlassIconButton(
    icon: ImageVector,
    contentDescription: String?,
    tint: Color = PowUi.textPrimary,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    // The whole 42 dp box is the touch area around a 20 dp icon, so small icons stay easy to hit.
    Box(
        modifier = Modifier
            .size(42.dp)
            .glassCircle()
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(20.dp), tint = tint)
    }
}

/**
 * Champ de saisie sur fond de verre. [label] flotte au-dessus du texte, [placeholder] s'affiche
 * tant que le champ est vide ; [isPassword] masque les caractères.
 */
@Composable
fun GlassTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The caller's modifier comes before fillMaxWidth, so the field always stretches across the
    // space it gets. Label and placeholder are passed as null when absent, which removes their
    // slots instead of showing empty text. The container fill is the same whether focused or not;
    // only the border and label switch to accentRed on focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = if (label != null) { { Text(label) } } else null,
        placeholder = if (placeholder != null) { { Text(placeholder, color = PowUi.textMuted) } } else null,
        trailingIcon = trailingIcon,
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = PowGlass.shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = PowUi.textPrimary,
            unfocusedTextColor = PowUi.textPrimary,
            focusedContainerColor = PowGlass.fillSubtle,
            unfocusedContainerColor = PowGlass.fillSubtle,
            focusedBorderColor = PowUi.accentRed,
            unfocusedBorderColor = PowGlass.borderHair,
            focusedLabelColor = PowUi.accentRed,
            unfocusedLabelColor = PowUi.textSecond,
            cursorColor = PowUi.accentRed,
        ),
    )
}

/** Onglets en pilule : l'onglet [selectedIndex] est plein en rouge, les autres transparents. */
@Composable
fun GlassPillTabs(
    items: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    onSelected: (Int) -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(PowGlass.shapePill)
            .background(PowGlass.fillSubtle)
            .border(0.6.dp, PowGlass.borderHair, PowGlass.shapePill)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection is matched by position only. Tabs with equal labels stay distinct, and an
        // index outside the list leaves every tab unselected.
        items.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // weight(1f) splits the row equally whatever each label's length. clip comes before
            // background so the red fill follows the pill shape. padding comes after clickable, so
            // the padded area is tappable too.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(PowGlass.shapePill)
                    .background(if (selected) PowUi.accentRed else Color.Transparent)
                    .clickable { onSelected(index) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (selected) Color.White else PowUi.textSecond,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Bouton principal rouge pleine largeur ; [loading] remplace le texte par un indicateur. */
@Composable
fun GlassPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Opacity drops to 50% only when disabled. While loading, the button keeps full opacity but
    // clickable is off, so repeated taps during a request are ignored.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .glassButtonRed()
            .clickable(enabled = enabled && !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the text inside the fixed 52 dp height, so the button does not
        // change size.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Carte d'affiche en verre : l'affiche ([PosterArt]) avec clic et appui long. */
@Composable
fun GlassPosterCard(
    imageUrl: String?,
    title: String,
    modifier: Modifier = Modifier,
    tmdbId: Int? = null,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // clip and border use the same shape, so the poster corners match the hairline. A null
    // onLongClick leaves only plain clicks handled.
    Box(
        modifier = modifier
            .clip(PowGlass.shape)
            .border(0.6.dp, PowGlass.borderHair, PowGlass.shape)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick),
    ) {
        // The title serves both as the image description and as the placeholder text.
        PosterArt(imageUrl, title, Modifier.fillMaxSize(), tmdbId)
    }
}

/**
 * Affiche d'un film ou d'une série, chargée par Coil, avec un reflet animé pendant le chargement.
 * Sans image, ou si elle ne se charge pas, un fond uni porte le titre. Un titre que Trakt donne
 * pour vu ([LocalTraktWatched]) reçoit une pastille en haut à droite.
 */
@Composable
fun PosterArt(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tmdbId: Int? = null,
) {
    Box(modifier = modifier) {
        // Null, empty and whitespace-only URLs go straight to the placeholder without asking Coil
        // to load anything.
        if (url.isNullOrBlank()) {
            PosterPlaceholder(contentDescription)
        } else {
            // The error slot reuses the placeholder, so a failed load looks the same as a missing
            // image. Crop fills the box and trims the overflow instead of leaving bars.
            SubcomposeAsyncImage(
                model = url,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                loading = ComposableSingletonsPremium.lambda2,
                error = { PosterPlaceholder(contentDescription) },
                contentScale = ContentScale.Crop,
            )
        }
        // The badge is drawn after the image or placeholder in the same Box, so it paints on top
        // of either. It also needs a tmdbId, so untagged posters never get it.
        if (tmdbId != null && tmdbId in LocalTraktWatched.current) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(PowUi.accentRed),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Check, stringResource(R.string.trakt_watched), Modifier.size(14.dp), tint = Color.White)
            }
        }
    }
}

/** Fond uni d'une affiche absente, avec le titre centré. */
@Composable
private fun PosterPlaceholder(title: String?) {
    // The box fills its parent, so it takes the poster's size in both the missing-URL and the
    // error case.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF1C1C22)),
        contentAlignment = Alignment.Center,
    ) {
        // A null title becomes empty text. Three lines with an ellipsis keep long titles inside
        // small cards.
        Text(
            text = title.orEmpty(),
            modifier = Modifier.padding(8.dp),
            color = PowUi.textSecond,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * État vide d'une liste : icône, [title], [hint] facultatif, et un bouton quand [actionLabel] et
 * [onAction] sont donnés.
 */
@Composable
fun EmptyState(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    hint: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The caller's modifier comes first, then fillMaxSize and 32 dp padding, so the content is
    // centered in whatever space the caller allows.
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(56.dp), tint = PowUi.textMuted)
        Spacer(Modifier.height(16.dp))
        Text(title, color = PowUi.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // Each optional part brings its own spacer, so a missing hint leaves no gap.
        if (hint != null) {
            Spacer(Modifier.height(6.dp))
            Text(hint, color = PowUi.textSecond, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        // Both label and callback are required; either one alone shows no button.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(20.dp))
            Button(onClick = onAction, colors = ButtonDefaults.buttonColors(containerColor = PowUi.accentRed)) {
                Text(actionLabel, color = Color.White, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
