/*
 * Lays out the top of the login list: a 48 dp gap, then the logo, then the login options. Each
 * block goes through entered.cascade with delays of 0 and 100 ms, so both are staggered off the
 * same entered flag.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.LazyItemContent(
    // ── Logo dot blinking animation ──────────────────────────────────────
    dotScale: State<Float>,
    // ── Staggered entrance animations ───────────────────────────────────
    entered: MutableState<Boolean>,
) {
    Spacer(Modifier.height(48.dp))
    entered.cascade(delayMs = 0) {
        DotsAnimationContent(dotScale)
    }
    entered.cascade(delayMs = 100) {
        LoginOptionsContent()
    }
}
