/*
 * A callback that marks one profile as being edited by storing it in shared state.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.jalranor.powtv_mobile.data.model.UserProfile

/** Action d'édition d'un profil. */
private class ProfileEditAction(private val profile: UserProfile, private val editing: MutableState<UserProfile?>) : () -> Unit {
    private fun onEdit() {
        // This overwrites any profile already stored there.
        editing.value = profile
    }

    override fun invoke() = onEdit()
}
