package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType

/** Key for the locked-categories set, combining stream type and profile ID. */
internal class LockedCategoriesKey {
    /**
     * A null profile gives a null ID, so they share one locked set.
     */
    operator fun invoke(type: StreamType, profile: Profile?): Pair<StreamType, String?> =
        type to profile?.id
}
