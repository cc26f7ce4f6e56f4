package com.quadetra.boundrys.artemis.lib.overlay.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file under filesDir waiting to be zipped; topicCount is the number of topics it holds.
 */
@Entity(tableName = "file_info")
data class FileInfoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val fileName: String,
    val fileType: DataType,
    val topicCount: Int
)
