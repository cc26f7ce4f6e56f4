package com.quadetra.boundrys.artemis.lib.overlay.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.quadetra.boundrys.artemis.lib.overlay.data.FileInfoEntity

@Dao
interface FileInfoDao {
    @Insert
    suspend fun insertFileInfo(fileInfo: FileInfoEntity): Long

    @Query("DELETE FROM file_info")
    suspend fun nuke()

    @Update
    suspend fun updateFileInfo(fileInfo: FileInfoEntity)

    @Query("DELETE FROM file_info WHERE id = :id")
    suspend fun deleteFileInfoById(id: Int)

    @Query("SELECT * FROM file_info")
    suspend fun getAllFileInfo(): List<FileInfoEntity>?
}
