/*
 * Orders user profiles by their position values, smallest first.
 */
package com.jalranor.powtv_mobile.data.session

import com.jalranor.powtv_mobile.data.model.UserProfile

class PositionComparator : Comparator<UserProfile> {
    override fun compare(
        first: UserProfile,
        second: UserProfile
    ): Int {
        return compareValues(first.position, second.position)
    }
}
