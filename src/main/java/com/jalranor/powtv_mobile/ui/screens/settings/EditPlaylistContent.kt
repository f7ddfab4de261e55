/*
 * Renders the scrollable settings screen for editing one playlist profile. Its contents come from
 * the passed State holders and from the view model's expiry flows. A guard runs first: a spinner
 * shows while the first load is pending, and nothing is drawn while the profile is still null.
 * Otherwise the screen is a column of glass-panel sections. Each section gets the same profile
 * snapshot and sends edits back to the view model, while the import progress state both shows a
 * progress panel and disables the refresh button.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.components.importProgressLabel
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import com.jalranor.powtv_mobile.ui.theme.glassPanel
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
internal fun EditPlaylistContent(
    padding: PaddingValues,
    loadingState: State<Boolean>,
    profileState: State<Profile?>,
    viewModel: EditPlaylistViewModel,
    context: Context,
    navController: NavController,
    progressState: State<ImportProgress?>,
    errorState: State<String?>,
) {
    // ── First-load spinner ────────────────────────────────────────────────────
    if (loadingState.value && profileState.value == null) {
        // The spinner needs both loading and no profile, so a reload after a profile exists keeps
        // the form visible instead of replacing it.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AccentRed)
        }
        return
    }

    // When loading has finished but the profile is still null, the function returns and draws
    // nothing.
    val p = profileState.value ?: return
    val scroll = rememberScrollState()

    // Scaffold padding comes before verticalScroll, so the viewport itself is inset; the later
    // paddings and navigation-bar insets sit inside the scrolled content, so the last items can
    // scroll clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(scroll)
            .padding(horizontal = 18.dp)
            .padding(top = 4.dp)
            .windowInsetsPadding(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(4.dp))

        // ── Info card ─────────────────────────────────────────────────────────
        val expiryDate by viewModel.expiryDate.collectAsState()
        // Expiry data is collected from view model flows rather than read from the profile
        // snapshot.
        val expired by viewModel.expired.collectAsState()
        InfoCard(p, expiryDate, expired)

        // ── Update preferences ────────────────────────────────────────────────
        SectionHeader(stringResource(R.string.update_preferences))
        GlassGroup {
            VisibilityToggles(p, viewModel)
        }

        // ── TV Guide (conditional) ────────────────────────────────────────────
        if (p.showEpg) {
            SectionHeader(stringResource(R.string.tv_guide).uppercase())
            // A null EPG URL shows as an empty field, and each edit is passed straight to
            // updateEpgUrl.
            EpgUrlInput(
                value = p.epgUrl ?: "",
                onValueChange = { viewModel.updateEpgUrl(it) },
            )
            // The snackbar text is resolved here in composable scope and handed down as a plain
            // string.
            val refreshSnack = stringResource(R.string.refresh_epg_started)
            GlassGroup {
                RefreshEpgGroup(viewModel, context, refreshSnack)
            }
        }

        // ── Refresh interval ──────────────────────────────────────────────────
        SectionHeader(stringResource(R.string.refresh_interval).uppercase())
        GlassGroup {
            UpdateIntervalGroup(p, viewModel)
        }

        // ── Categories ────────────────────────────────────────────────────────
        SectionHeader(stringResource(R.string.categories).uppercase())
        GlassGroup {
            CategoriesGroup(p, navController)
        }

        // ── Import progress ───────────────────────────────────────────────────
        if (progressState.value != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .glassPanel(PowGlass.shape)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    importProgressLabel(LocalContext.current, progressState.value),
                    color = TextSecond,
                    fontSize = 13.sp,
                )
                // The let block returns Unit, which is not null, so the elvis branch runs only
                // when progress is null; a known fraction gives a determinate bar and an unknown
                // one gives an indeterminate bar.
                progressState.value?.progress?.let { fraction ->
                    LinearProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier.fillMaxWidth(),
                        color = AccentRed,
                        trackColor = Color.White.copy(alpha = 0.12f),
                    )
                } ?: LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = AccentRed,
                    trackColor = Color.White.copy(alpha = 0.12f),
                )
            }
        }

        // ── Error ─────────────────────────────────────────────────────────────
        if (!errorState.value.isNullOrBlank()) {
            // The isNullOrBlank guard also hides whitespace-only errors; the fallback to an empty
            // string only satisfies the nullable type.
            Text(
                errorState.value ?: "",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = AccentRed,
                fontSize = 13.sp,
            )
        }

        // ── Last update date + Refresh button ─────────────────────────────────
        val lastUpdateText = if (p.lastUpdate > 0L) {
            // SimpleDateFormat.format takes the Long as epoch milliseconds, giving a
            // day-month-year, 24-hour string; a lastUpdate of zero or below shows a dash instead.
            SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(p.lastUpdate)
        } else {
            "—"
        }
        // The button is disabled whenever any import progress is present, so this screen cannot
        // start a second refresh during an import.
        RefreshButton(
            enabled = progressState.value == null,
            lastUpdate = lastUpdateText,
            onRefresh = { viewModel.refreshPlaylist() },
        )

        Spacer(Modifier.height(12.dp))
    }
}
