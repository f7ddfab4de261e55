/*
 * Renders a switch-type settings row for Trakt scrobbling. Its subtitle and checked mark follow
 * the traktScrobble State, and a click asks SettingsViewModel to store the opposite value.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

internal class TvSettingsTraktSyncItem(
    private val viewModel: SettingsViewModel,
    private val traktScrobble: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the value here makes the row recompose whenever the stored setting changes.
        val traktScrobbleValue = traktScrobble.value
        with(scope) {
            // The click lambda is keyed on the State object, not its value, and reads
            // traktScrobble.value at click time. For example, a click while it is true calls
            // setTraktScrobble(false).
            SettingsActionItem(
                title = stringResource(R.string.trakt_sync),
                subtitle =
                    stringResource(
                        if (traktScrobbleValue) R.string.trakt_sync_on else R.string.trakt_sync_off,
                    ),
                icon = Icons.Default.Sync,
                onClick =
                    remember(viewModel, traktScrobble) {
                        { viewModel.setTraktScrobble(!traktScrobble.value) }
                    },
                type = TypeReglage.INTERRUPTEUR,
                checked = traktScrobbleValue,
            )
        }
    }
}
