/*
 * Builds the playlist login screen and the small styled pieces it shares with nearby code: a
 * colour palette, a text field, a button, a playlist card, a device info chip, a scrolling poster
 * backdrop and an add-playlist bottom sheet. LoginScreen collects five StateFlows from
 * LoginViewModel. While the login state is Loading with import progress, it shows a full-screen
 * progress view instead of the screen. Otherwise it draws a layered gradient backdrop that also
 * serves as the haze source for glass effects drawn over it. It then hands the collected states,
 * the sheet flag, a pulse animation and an entry flag to LoginScreenContent to lay out.
 * AnimatedBackground stacks three AnimatedPosterColumn instances under a darkening gradient, and
 * each column loops a doubled poster list through a custom Layout.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.components.PlaylistLoadingScreen
import com.jalranor.powtv_mobile.ui.theme.LocalHazeState
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassButtonRed
import com.jalranor.powtv_mobile.ui.theme.glassCircle
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.haze

// ── PowTV Red + Darkish Theme ─────────────────────────────────────────────────

internal val BgBase        = Color(0xFF000000)
/**
 * Black at alpha 0x80, about half opacity, painted under each poster image so every slot shows a
 * dark tile behind the picture.
 */
private val BgCard        = Color(0x80000000)
/**
 * White at alpha 0x33, about 20 percent, so a text field lightens whatever is drawn behind it
 * rather than covering it.
 */
internal val BgField       = Color(0x33FFFFFF)
/**
 * Border of an unfocused PremiumTextField; on focus the border animates to AccentRed.
 */
internal val BorderDim     = Color(0x26FFFFFF)
internal val AccentRed     = Color(0xFFE50914)
/**
 * Lower stop of the enabled PremiumButton gradient, with AccentRed at the top.
 */
private val AccentRedDark = Color(0xFFB80710)

/**
 * Three text tiers: TextSec also marks disabled button text and icons, and TextMuted is used for
 * placeholders, chip keys and the drag handle.
 */
internal val TextPri       = Color(0xFFFFFFFF)
internal val TextSec       = Color(0xFFCCCCCC)
internal val TextMuted     = Color(0xFF888888)

/* ─────────────────────────────────────────────────────────────────────────────
   Add-Playlist bottom-sheet
   ───────────────────────────────────────────────────────────────────────────── */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPlaylistSheet(
    onDismiss : () -> Unit,
    onAdd     : (String, String, String, String?, String?) -> Unit
) {
    // Every field starts empty except type, which defaults to "m3u". The sheet body
    // (AddPlaylistSheetLambda) switches between an M3U link and an Xtream account.
    val name = remember { mutableStateOf("") }
    // Type is a plain string. PlaylistCard colours its chip blue only for "xtream", so any other
    // value, including this "m3u" default, gets the green chip.
    val type = remember { mutableStateOf("m3u") }
    // The form state lives here rather than in the sheet body, so it survives recomposition of
    // that body. Because it uses remember rather than rememberSaveable, it is lost if the activity
    // is recreated.
    val url  = remember { mutableStateOf("") }
    val user = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }

    // With skipPartiallyExpanded set, the sheet opens straight to full height instead of stopping
    // halfway.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor   = PowGlass.dialogBg,
        dragHandle       = { BottomSheetDefaults.DragHandle(color = TextMuted) }
    ) {
        // AddPlaylistSheetLambda returns a lambda that is called here with the sheet's ColumnScope
        // as its receiver, so its content is laid out in the sheet's column.
        AddPlaylistSheetLambda(onAdd, type, name, url, user, pass).invoke(this)
    }
}

// ── Main Screen ───────────────────────────────────────────────────────────────

@Composable
fun LoginScreen(
    navController   : NavController,
    model : LoginViewModel = hiltViewModel()
) {
    // These are kept as State objects rather than unwrapped with by. The values are read wherever
    // LoginScreenContent reads them, not here.
    val loginState       = model.loginState.collectAsState()
    val remotePlaylists  = model.remotePlaylists.collectAsState()
    val deviceInfo       = model.deviceInfo.collectAsState()
    val currentUser      = model.currentUser.collectAsState()
    val licence          = model.licence.collectAsState()

    //  Dialog state
    val showAddPlaylist = remember { mutableStateOf(false) }

    // The URI handler is taken from the composition here and passed down for opening links.
    val uriHandler = LocalUriHandler.current

    // This is keyed on loginState, so it reruns on every state change but navigates only on
    // Success, to the main screen with the back stack cleared (loginScreenEffect).
    LaunchedEffect(loginState.value) {
        loginScreenEffect(navController, loginState)
    }

    // Only a Loading state that carries non-null importProgress replaces the screen; Loading with
    // null progress falls through to the normal layout.
    val importProgress = (loginState.value as? LoginState.Loading)?.importProgress
    if (importProgress != null) {
        PlaylistLoadingScreen(importProgress)

        // This early return skips every remember below it. When loading ends, the haze state, the
        // entered flag and its LaunchedEffect are all created fresh, so the entry animation plays
        // again.
        return
    }

    // A single HazeState is used both ways: the Box below registers as its source with haze, and
    // descendants receive it through LocalHazeState.
    val hazeState = remember { HazeState() }

    // The red glass style is built on every composition and passed down as redLiquidGlass.
    val glass = PowGlass.redStyle()

    // The flag starts false and the effect below sets it true after the first composition, so
    // content that reads it sees a change it can animate.
    val entered = remember { mutableStateOf(false) }

    // Entry animation
    LaunchedEffect(Unit) { entered.value = true }

    // Glow pulse
    val inf = rememberInfiniteTransition("login")
    // The scale runs from 1 to 1.18 over 700 ms and back again, one full pulse every 1.4 s, and is
    // passed down as dotScale.
    val dot = inf.animateFloat(
        1f, 1.18f,
        infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "dot"
    )

    // The three radial gradients are drawn in order, each over the one before, with centres and
    // radii given as fractions of the size. On a 1080×2400 screen the red glow is centred at (918,
    // 360) with radius 810. Placing haze after drawBehind makes this painted backdrop the content
    // that glass children blur.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(BgBase)
        .drawBehind {
            //  Red -> Top-right
            drawRect(brush = Brush.radialGradient(
                listOf(Color(0xFF8C0010), Color(0xFF2A0000), Color.Transparent),
                center = Offset(size.width * 0.85f, size.height * 0.15f),
                radius = 0.75f * size.width
            ))
            // Purple -> Bottom-left
            drawRect(brush = Brush.radialGradient(
                listOf(Color(0xFF400055), Color(0xFF1A0010), Color.Transparent),
                center = Offset(size.width * 0.15f, size.height * 0.85f),
                radius = size.width * 0.85f
            ))

            // Blue blob in the center
            drawRect(brush = Brush.radialGradient(
                listOf(Color(0xFF002040), Color.Transparent),
                center = Offset(size.width * 0.5f, size.height * 0.5f),
                radius = size.width * 0.55f
            ))
        }
        .haze(hazeState)
    ) {
        // Descendant glass modifiers read the haze state from here, so they must stay inside this
        // provider. The list, the error banner and the add-playlist sheet are LoginScreenContent's.
        CompositionLocalProvider(LocalHazeState provides hazeState) {
            // LoginScreenContent returns a composable lambda that is invoked at once. thisBox
            // passes the BoxScope so the content can use Box-only modifiers such as align.
            LoginScreenContent(
                remotePlaylists = remotePlaylists,
                showAddDialog = showAddPlaylist,
                currentUser = currentUser,
                deviceInfo = deviceInfo,
                licence = licence,
                uriHandler = uriHandler,
                viewModel = model,
                dotScale = dot,
                entered = entered,
                redLiquidGlass = glass,
                hazeState = hazeState,
                loginState = loginState,
                thisBox = this@Box
            ).invoke()
        }
    }
}

/* ─────────────────────────────────────────────────────────────────────────────
   Animated poster background
   Three columns scrolling in alternating directions
   ───────────────────────────────────────────────────────────────────────────── */

@Composable
fun AnimatedBackground(posters: List<String>) {
    // Each column gets weight 1f, so the three share the row width equally.
    Row(
        modifier            = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment   = Alignment.Top
    ) {
        // Each column shuffles the list on its own, keyed on posters, so the order stays fixed
        // across recompositions and changes only when the list changes. Different durations (30,
        // 25 and 28 s) and alternating directions keep the columns out of step.
        AnimatedPosterColumn(remember(posters) { posters.shuffled() }, direction = -1f, durationMs = 30000, Modifier.weight(1f))
        AnimatedPosterColumn(remember(posters) { posters.shuffled() }, direction = 1f,  durationMs = 25000, Modifier.weight(1f))
        AnimatedPosterColumn(remember(posters) { posters.shuffled() }, direction = -1f, durationMs = 28000, Modifier.weight(1f))
    }
    // This Box is emitted after the Row into the caller's layout, so it covers the posters only
    // when the caller stacks its children, as a Box does. The gradient goes from 55 percent black
    // at the top to 75 percent at 40 percent of the height, and is fully opaque at the bottom.
    Box(Modifier.fillMaxSize().background(
        Brush.verticalGradient(
            0.0f to BgBase.copy(alpha = 0.55f),
            0.4f to BgBase.copy(alpha = 0.75f),
            1.0f to BgBase
        )
    ))
}

/**
 * Scrolls one column of posters in an endless loop, moving down when direction is positive and up
 * otherwise.
 */
@Composable
fun AnimatedPosterColumn(
    posters: List<String>,
    direction: Float,
    durationMs: Int,
    modifier: Modifier = Modifier
) {
    // Progress rises linearly from 0 to 1 and then jumps back to 0. The jump is invisible because
    // of the doubled list placed below.
    val inf = rememberInfiniteTransition(label = "poster_scroll")
    val scrollProgress by inf.animateFloat(
        initialValue  = 0f,
        targetValue   = 1f,
        animationSpec = infiniteRepeatable(tween(durationMs, easing = LinearEasing), RepeatMode.Restart),
        label         = "poster_offset"
    )

    // columnHeightPx is written in the measure block and read in the placement block of the same
    // layout pass.
    Box(modifier.fillMaxHeight().padding(horizontal = 3.dp)) {
        var columnHeightPx by remember { mutableStateOf(0f) }

        // Each image is measured against the parent's constraints, so it fills the column width at
        // a 2:3 aspect ratio, and its height includes the 6 dp bottom padding.
        Layout(
            content = {
                // Doubled list so it loops seamlessly
                (posters + posters).forEach { posterUrl ->
                    AsyncImage(
                        model  = posterUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f / 3f)
                            .padding(bottom = 6.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(BgCard),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        ) { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            // Height of one copy of the poster list
            columnHeightPx = placeables.sumOf { it.height } / 2f
            // The layout takes the full constraint size whatever the content height, so posters
            // are simply placed above or below the visible area. With an empty list the copy
            // height is 0 and nothing is placed.
            layout(constraints.maxWidth, constraints.maxHeight) {
                // Take one copy of the list as 3000 px tall. Moving down, y goes from -3000 to 0;
                // moving up, it goes from 0 to -3000. Either way the second copy ends exactly
                // where the first began, so the restart matches the first frame.
                val offset = columnHeightPx * scrollProgress
                var y = (if (direction > 0f)
                    -columnHeightPx + offset
                else
                    -offset).toInt()
                // Children are stacked top to bottom starting from the computed y, each directly
                // below the previous one.
                placeables.forEach { placeable ->
                    placeable.placeRelative(0, y)
                    y += placeable.height
                }
            }
        }
    }
}

/* ─────────────────────────────────────────────────────────────────────────────
   Reusable atomic composables
   ───────────────────────────────────────────────────────────────────────────── */

@Composable
fun PremiumTextField(
    value         : String,
    label         : String,
    onValueChange : (String) -> Unit,
    isPassword    : Boolean = false
) {
    // The same source is given to BasicTextField, which lets the field report its focus changes
    // here.
    val iSource   = remember { MutableInteractionSource() }
    val focused   by iSource.collectIsFocusedAsState()
    // The border colour fades over 300 ms between BorderDim and AccentRed as focus changes.
    val borderCol by animateColorAsState(
        if (focused) AccentRed else BorderDim, tween(300)
    )

    BasicTextField(
        value = value, onValueChange = onValueChange,
        modifier             = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(BgField)
            .border(1.dp, borderCol, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 16.dp),
        textStyle            = TextStyle(color = TextPri, fontSize = 15.sp),
        singleLine           = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        interactionSource    = iSource,
        cursorBrush          = Brush.verticalGradient(listOf(AccentRed, AccentRed)),
        decorationBox        = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The label acts as a placeholder and shows only while the value is empty. inner
                // is drawn after it, so the cursor appears over the label.
                if (value.isEmpty()) Text(label, color = TextMuted, fontSize = 15.sp)
                inner()
            }
        }
    )
}

@Composable
fun PremiumButton(
    text      : String,
    icon      : ImageVector? = null,
    onClick   : () -> Unit,
    enabled   : Boolean = true,
    hazeState : HazeState? = null,
    hazeStyle : HazeStyle? = null
) {
    // The press state from this source drives a shrink to 97 percent while the button is held.
    val iSource = remember { MutableInteractionSource() }
    val pressed by iSource.collectIsPressedAsState()
    val scale   by animateFloatAsState(if (pressed) 0.97f else 1f)
    val shape   = RoundedCornerShape(16.dp)

    // Button background: glass when a haze source is given, gradient otherwise
    val background = if (enabled && hazeState != null && hazeStyle != null)
        // Glass is used only when the button is enabled and both haze arguments are non-null. A
        // disabled button always gets the grey gradient.
        Modifier.glassButtonRed(shape)
    else
        Modifier.background(
            if (enabled) Brush.verticalGradient(listOf(AccentRed, AccentRedDark))
            else Brush.verticalGradient(listOf(Color(0xFF404040), Color(0xFF2A2A2A)))
        )

    // Scale comes before clip, and clip before background and clickable. The fill and the press
    // indication are therefore both cut to the rounded shape, and they shrink together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .scale(scale)
            .clip(shape)
            .then(background)
            .clickable(interactionSource = iSource, indication = LocalIndication.current,
                enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon and its 8 dp gap are added only when an icon is given; otherwise the text
            // is centred alone.
            if (icon != null) {
                Icon(icon, null, Modifier.size(20.dp),
                    tint = if (enabled) TextPri else TextSec)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, color = if (enabled) TextPri else TextSec, fontSize = 16.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        }
    }
}

@Composable
fun PlaylistCard(
    playlist : SupabasePlaylist,
    onClick  : () -> Unit,
    onDelete : () -> Unit
) {
    // The press state drives a shrink to 98 percent, a little less than PremiumButton's.
    val iSource = remember { MutableInteractionSource() }
    val pressed by iSource.collectIsPressedAsState()
    val scale   by animateFloatAsState(if (pressed) 0.98f else 1f)

    // clickable sits before padding, so the whole card, padding included, is the touch target for
    // onClick.
    Row(
        modifier            = Modifier
            .fillMaxWidth()
            .scale(scale)
            .glassPanel(RoundedCornerShape(20.dp))
            .clickable(interactionSource = iSource, indication = LocalIndication.current,
                onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalAlignment   = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Type chip
        Box(
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (playlist.type == "xtream") Color(0xFF1A2A3A) else Color(0xFF1A2A1A))
                .border(1.dp,
                    if (playlist.type == "xtream") Color(0x334AADFF) else Color(0x334AE080),
                    RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            // The label is the raw type in upper case, so a value such as "m3u" shows as "M3U" on
            // the green chip.
            Text(
                text = playlist.type.uppercase(),
                color = if (playlist.type == "xtream") Color(0xFF4AADFF) else Color(0xFF4AE080),
                fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        }

        Spacer(Modifier.width(16.dp))

        // Name + url
        Column(
            Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name has no line limit and may wrap, while the URL below is kept to one line and
            // cut with an ellipsis.
            Text(playlist.name, color = TextPri, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(
                text     = playlist.url,
                        color    = TextSec,
                        fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp),
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        // The delete circle after the arrow has its own clickable. As the innermost clickable, it
        // receives taps on it, so they call onDelete rather than the card's onClick.
        Spacer(Modifier.width(8.dp))

        // Arrow
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), tint = TextMuted)

        // Delete

            Box(
                Modifier
                    .size(36.dp)
                    .glassCircle()
                    .clickable(onClick = onDelete),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.Delete, null, Modifier.size(16.dp), tint = TextSec) }
        }
}

/**
 * Shows a small muted key above its value, centred horizontally.
 */
@Composable
internal fun DeviceChip(key: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(key, color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
        Spacer(Modifier.height(4.dp))
        Text(value, color = TextPri, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
    }
}
