package com.quadetra.boundrys.artemis.lib.overlay.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.quadetra.boundrys.artemis.lib.overlay.data.OverlayContent

@Dao
interface OverlayContentDao {
    @Insert
    suspend fun insert(content: OverlayContent)

    @Query("SELECT * FROM overlay_content")
    suspend fun getAllOverlayContent(): List<OverlayContent>?
}
