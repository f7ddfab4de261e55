/*
 * Supplies a content-type function that returns null for every profile.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import com.jalranor.powtv_mobile.data.model.UserProfile

object NullContentType
: Function1<UserProfile, Nothing?> {
    override fun invoke(profile: UserProfile): Nothing? = null
}
