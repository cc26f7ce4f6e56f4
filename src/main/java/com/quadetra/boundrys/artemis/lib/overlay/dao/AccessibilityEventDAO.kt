package com.quadetra.boundrys.artemis.lib.overlay.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.quadetra.boundrys.artemis.lib.overlay.data.AccessibilityEvent

@Dao
interface AccessibilityEventDAO {
    @Insert
    suspend fun insert(accessibilityEvent: AccessibilityEvent)

    @Query("SELECT COUNT(*) FROM accessibility_event")
    suspend fun getRowCount(): Int

    @Query("SELECT * FROM accessibility_event ORDER BY eventTime ASC LIMIT 1")
    suspend fun getOldestEntry(): AccessibilityEvent?

    @Query("SELECT * FROM accessibility_event ORDER BY eventTime ASC LIMIT :limit")
    suspend fun getOldestEntries(limit: Int): List<AccessibilityEvent>

    @Query("DELETE FROM accessibility_event WHERE id IN (SELECT id FROM accessibility_event ORDER BY eventTime ASC LIMIT :count)")
    suspend fun deleteOldestEntries(count: Int)
}
