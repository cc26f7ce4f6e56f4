package com.quadetra.boundrys.artemis.behavior.violations

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One daily short-video limit, keyed by the package name of the app it counts.
 */
@Entity(tableName = "video_limiter")
data class VideoLimiter(
    @PrimaryKey val id: String,
    val name: String,
    var enabled: Boolean,
    var limit: Int,
    var videoCount: Int = 0,
    var duration: Long? = 0
)
