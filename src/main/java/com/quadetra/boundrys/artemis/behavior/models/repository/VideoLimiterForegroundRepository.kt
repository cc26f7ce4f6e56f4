package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.doa.VideoLimiterForegroundDao
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoLimiterForegroundRepository(private val dao: VideoLimiterForegroundDao) {

    suspend fun getAllVideoForegroundLimiters(): List<VideoLimiterForeground> {
        return dao.getAll()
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
