package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Insert

import com.ut.quadetra.recorder.database.LogEvent

@Dao
interface LogEventDAO {
    @Insert
    suspend fun save(logEvent: LogEvent)
}
