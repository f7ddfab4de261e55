package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType

/** Key for the category order, combining stream type and profile ID. */
internal class CategoryOrderKey {
    /**
     * A null profile gives a null ID, so they share one order.
     */
    operator fun invoke(type: StreamType, profile: Profile?): Pair<StreamType, String?> =
        type to profile?.id
}
