package com.quadetra.boundrys.artemis.interfaces

import android.app.usage.UsageEvents
import android.content.Context
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.utility.AppUsageEvents
import kotlinx.coroutines.flow.Flow

/**
 * What the app reads and writes through the library: the categories to block, the video limiters
 * and the foreground limiters, and the per-app usage of a time range.
 */
interface ArtemisServiceInterface {
    suspend fun getAllCategoriesSync(): List<CategoryToBlock>

    fun getAllCategories(): Flow<List<CategoryToBlock>>

    suspend fun getCategoryToBlock(category: String): CategoryToBlock?

    suspend fun insertCategoryToBlock(categoryToBlock: CategoryToBlock)

    suspend fun updateCategoryToBlock(categoryToBlock: CategoryToBlock)

    fun getAllVideoLimiters(): Flow<List<VideoLimiter>>

    suspend fun insertVideoLimiter(videoLimiter: VideoLimiter)

    suspend fun getAllVideoForegroundLimiters(): List<VideoLimiterForeground>

    suspend fun updateVideoLimiterForeground(videoLimiterForeground: VideoLimiterForeground)

    /**
     * One entry per app that was in the foreground between [startTime] and [endTime]; with
     * [logRows] each entry is also logged.
     */
    fun appUsageEvents(
        usageEvents: UsageEvents,
        startTime: Long,
        endTime: Long,
        context: Context,
        logRows: Boolean
    ): List<AppUsageEvents>
}
