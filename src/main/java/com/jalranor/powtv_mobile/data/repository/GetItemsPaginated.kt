package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

/**
 * Return items paginated for a given profile and type, optionally filtered by group.
 */
suspend fun PlaylistRepository.getItemsPaginated(
    profileId: String?,
    offset: Int,
    limit: Int,
    category: String,
    order: String,
    type: StreamType
): List<PlaylistItem> {
    // A null profileId falls back to getProfileId(), so every query below is scoped to one
    // profile.
    val resolved = profileId ?: getProfileId()

    // A full cached first page of "All" is reused unless sorting by name or rating
    if (offset == 0 && limit == 60 && category == "All" && order != "Nom" && order != "Note") {
        // The cache key is (type, category, profile), and category is always "All" here.
        val cached = firstPageCache[Triple(type, category, resolved)]
        // A cached page is used only if it holds at least the full 60 items; otherwise the DAO is
        // queried.
        if (cached != null && cached.size >= limit) return cached
    }

    val effectiveCategory = category
    return if (effectiveCategory != "All") {
        // "Nom" and "Note" pick their own queries; any other order value uses the Ordered query.
        when (order) {
            "Nom" -> playlistDao.getItemsByTypeAndGroupPaginated(type, effectiveCategory, limit, offset, resolved)
            "Note" -> playlistDao.getItemsByTypeAndGroupTopRatedPaginated(type, effectiveCategory, limit, offset, resolved)
            else -> playlistDao.getItemsByTypeAndGroupOrderedPaginated(type, effectiveCategory, limit, offset, resolved)
        }
    } else {
        when (order) {
            "Nom" -> playlistDao.getItemsByTypePaginated(type, limit, offset, resolved)
            "Note" -> playlistDao.getItemsByTypeTopRatedPaginated(type, limit, offset, resolved)
            else -> playlistDao.getItemsByTypeOrderedPaginated(type, limit, offset, resolved)
        }
    }
}
