/*
 * Emits two tabs at indexes 0 and 1, bound to one shared integer state through the LoginScreenTabs
 * helpers. Each tab counts as selected when the helper's read equals its index, and clicking it
 * writes that index back. The tab titles are built from the same state, so they update along with
 * the selection.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class LoginTabsContent(
    private val selectedTab: MutableIntState,
) {
    @Composable
    fun invoke() {
        Tab(
            selected = LoginScreenTabs.selectedTab(selectedTab) == 0,
            onClick = { selectFirstTab(selectedTab) },
            text = { FirstTabTitleContent(selectedTab).invoke() },
        )
        Tab(
            selected = LoginScreenTabs.selectedTab(selectedTab) == 1,
            onClick = { selectSecondTab(selectedTab) },
            text = { SecondTabTitleContent(selectedTab).invoke() },
        )
    }

    private companion object {
        fun selectFirstTab(selectedTab: MutableIntState) {
            LoginScreenTabs.setSelectedTab(selectedTab, 0)
        }

        fun selectSecondTab(selectedTab: MutableIntState) {
            LoginScreenTabs.setSelectedTab(selectedTab, 1)
        }
    }
}
