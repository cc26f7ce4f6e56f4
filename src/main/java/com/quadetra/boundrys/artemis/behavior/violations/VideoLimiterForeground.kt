package com.quadetra.boundrys.artemis.behavior.violations

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether short videos of the app with this package name are blocked.
 */
@Entity(tableName = "video_limiter_foreground")
data class VideoLimiterForeground(
    @PrimaryKey val id: String,
    var enabled: Boolean
)
