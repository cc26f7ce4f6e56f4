package com.quadetra.boundrys.artemis.lib.overlay.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One piece of screen text seen by the accessibility service; eventTime is in epoch milliseconds.
 */
@Entity(tableName = "accessibility_event")
data class AccessibilityEvent(
    val packageName: String?,
    val text: String?,
    val eventTime: Long?
) {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
