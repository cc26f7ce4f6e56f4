package com.quadetra.boundrys.artemis.behavior.models.repository

import com.quadetra.boundrys.artemis.behavior.models.doa.VideoLimiterDao
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class VideoLimiterRepository(private val dao: VideoLimiterDao) {

    fun getAllVideoLimiters(): Flow<List<VideoLimiter>> {
        return dao.getAll()
    }

    suspend fun getAllVideoLimitersSync(): List<VideoLimiter> {
        return dao.getAllSync()
    }

    suspend fun insertVideoLimiter(videoLimiter: VideoLimiter) {
        withContext(Dispatchers.IO) {
            dao.insert(videoLimiter)
        }
    }

    suspend fun insertVideoLimiters(videoLimiters: List<VideoLimiter>) {
        withContext(Dispatchers.IO) {
            dao.insertAll(videoLimiters)
        }
    }
}
