package com.quadetra.boundrys.artemis.lib.overlay.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the overlay CSV: type, header and description.
 */
@Entity(tableName = "overlay_content")
data class OverlayContent(
    val type: String,
    val head: String,
    val content: String
) {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
