package com.jalranor.powtv_mobile.data.local

import androidx.room.Entity
import androidx.room.Fts4
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Full-text index over the items' names (`playlist_items_fts`), kept in step with `playlist_items`
 * by Room's triggers; its docid is the item's localId.
 */
@Fts4(contentEntity = PlaylistItem::class)
@Entity(tableName = "playlist_items_fts")
data class PlaylistItemFts(
    val localId: Int,
    val name: String,
)
