package com.quadetra.boundrys.artemis.lib.overlay.data

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over AccessibilityEvent.text; Room keeps it in step with that table.
 */
@Fts4(contentEntity = AccessibilityEvent::class)
@Entity(tableName = "accessibility_event_fts")
data class AccessibilityEventFts(
    val text: String?
)
