/*
 * Shows a full-screen language picker inside the system-bar insets, using colours that are private
 * to this file. The chosen language is a plain tag string kept in a rememberSaveable state. Each
 * row reads this state to style itself and writes to it when tapped. Only the Continue button
 * hands the tag to the view model, so tapping rows saves nothing. The list takes the height left
 * over in the column, so the button stays at the bottom however many languages there are.
 */
package com.jalranor.powtv_mobile.ui.screens.language

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel
import com.jalranor.powtv_mobile.util.AppLanguages

/**
 * This palette is private to this screen; the license screens use their own colour constants.
 */
private val BgDeep = Color(0xFF0A0A0A)
private val AccentRed = Color(0xFFE50914)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF8A8A8A)
private val Hairline = Color(0x1FFFFFFF)

/**
 * Choix de la langue au premier lancement : la marque, le titre, la liste de [AppLanguages.ALL]
 * et le bouton Continuer, qui confirme la langue par [LanguageSelectViewModel.confirm] avant
 * d'appeler [onContinue].
 *
 * La sélection de départ est la langue en vigueur, sauf l'anglais par défaut : la langue du
 * système est alors proposée.
 */
@Composable
fun LanguageScreen(
    onContinue: () -> Unit,
    model: LanguageSelectViewModel = hiltViewModel(),
) {
    // The initializer runs only on first composition; because the saved value is a String, the
    // selection survives rotation and recreation instead of being recomputed. For example, a
    // current tag of "fr" is kept, while "en" is replaced by the system suggestion.
    val selected = rememberSaveable {
        mutableStateOf(AppLanguages.currentTag().takeUnless { it == "en" } ?: AppLanguages.suggestedFromSystem())
    }

    // The background comes before the insets padding, so the dark colour fills behind the system
    // bars while the content stays clear of them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep)
            .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The brand is two Text calls so that the dot can take the accent colour; bottom
            // alignment keeps the two on one line.
            Row(verticalAlignment = Alignment.Bottom) {
                Text("powtv", color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                Text(".", color = AccentRed, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.language_select_title),
                color = TextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.language_select_subtitle),
                color = TextMuted,
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(24.dp))

            // weight(1f) gives the list only the space left over, so a long list scrolls inside it
            // instead of pushing the Continue button off screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(vertical = 4.dp),
            ) {
                // Keys are the language tags, so each tag in AppLanguages.ALL must be unique,
                // because a lazy list rejects duplicate keys.
                items(AppLanguages.ALL, key = { it.tag }) { option ->
                    val isSelected = option.tag == selected.value
                    val shape = RoundedCornerShape(14.dp)
                    // Clipping comes before the background and clickable modifiers, so the fill
                    // and the ripple follow the rounded shape. Padding comes last, so the whole
                    // row, padding included, responds to taps.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(shape)
                            .background(if (isSelected) AccentRed.copy(alpha = 0.18f) else Color(0xFF141414))
                            .border(1.dp, if (isSelected) AccentRed else Hairline, shape)
                            .clickable { selected.value = option.tag }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "${option.flag}  ${option.nativeName}",
                            color = TextPrimary,
                            fontSize = 16.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                            modifier = Modifier.weight(1f),
                        )
                        // The check mark is decorative and has no content description; the
                        // selection is also shown by the border and font weight.
                        if (isSelected) {
                            Icon(Icons.Default.Check, contentDescription = null, tint = AccentRed, modifier = Modifier.size(20.dp))
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // confirm() passe avant onContinue() : la langue est enregistrée avant de quitter l'écran.
            Button(
                onClick = {
                    model.confirm(selected.value)
                    onContinue()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentRed, contentColor = TextPrimary),
            ) {
                LanguageContinueLabel()
            }
        }
    }
}
