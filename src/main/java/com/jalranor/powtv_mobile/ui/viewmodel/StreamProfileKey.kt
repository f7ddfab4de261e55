package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType

/** Key combining stream type and profile ID. */
internal class StreamProfileKey {
    /**
     * A null profile gives a null ID, so those calls share one key.
     */
    operator fun invoke(type: StreamType, profile: Profile?): Pair<StreamType, String?> =
        type to profile?.id
}
