package com.quadetra.boundrys.artemis.behavior.models.behavior.scroll

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scroll_event_segment")
data class ScrollEventSegment(
    val apk: String,
    val startTime: Long,
    val endTime: Long
) {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
