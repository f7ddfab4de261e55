package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.session.SavedSession
import kotlinx.coroutines.flow.FlowCollector

/** Collects the saved session and forwards it to the UI state. */
internal class SessionCollector(private val viewModel: SettingsViewModel) : FlowCollector<SavedSession?> {
    /**
     * A null session is forwarded as is, clearing the UI value.
     */
    override suspend fun emit(session: SavedSession?) { viewModel._session.value = session }
}
