package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.doa.VideoLimiterForegroundDao
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class VideoLimiterForegroundRepository(private val dao: VideoLimiterForegroundDao) {

    suspend fun getAllVideoForegroundLimiters(): List<VideoLimiterForeground> {
        return dao.getAll()
    }

    fun getAllVideoForegroundLimitersFlow(): Flow<List<VideoLimiterForeground>> {
        return dao.getAllFlow()
    }

    suspend fun insertVideoLimiterForeground(videoLimiterForeground: VideoLimiterForeground) {
        withContext(Dispatchers.IO) {
            dao.insert(videoLimiterForeground)
        }
    }

    suspend fun updateVideoLimiterForeground(videoLimiterForeground: VideoLimiterForeground) {
        withContext(Dispatchers.IO) {
            dao.update(videoLimiterForeground)
        }
    }
}
