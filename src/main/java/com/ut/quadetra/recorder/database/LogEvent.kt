package com.ut.quadetra.recorder.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "log_event")
data class LogEvent(
    val eventType: String,
    val userId: String?,
    val value: String
) {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
