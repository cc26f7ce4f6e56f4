package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter

import kotlinx.coroutines.flow.Flow

@Dao
interface VideoLimiterDao {
    @Query("SELECT * FROM video_limiter")
    fun getAll(): Flow<List<VideoLimiter>>

    @Query("SELECT * FROM video_limiter")
    suspend fun getAllSync(): List<VideoLimiter>

    /**
     * The app saves the whole default set again, so a limiter with the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(videoLimiter: VideoLimiter)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(videoLimiters: List<VideoLimiter>)
}
