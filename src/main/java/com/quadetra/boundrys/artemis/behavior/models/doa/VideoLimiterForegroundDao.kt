package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground

import kotlinx.coroutines.flow.Flow

@Dao
interface VideoLimiterForegroundDao {
    @Query("SELECT * FROM video_limiter_foreground")
    suspend fun getAll(): List<VideoLimiterForeground>

    @Query("SELECT * FROM video_limiter_foreground")
    fun getAllFlow(): Flow<List<VideoLimiterForeground>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(videoLimiterForeground: VideoLimiterForeground)

    @Update
    suspend fun update(videoLimiterForeground: VideoLimiterForeground)
}
