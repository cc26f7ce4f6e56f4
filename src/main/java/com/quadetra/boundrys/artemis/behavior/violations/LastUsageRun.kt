package com.quadetra.boundrys.artemis.behavior.violations

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Same columns as MIGRATION_23_24 creates: id and date, both TEXT NOT NULL.
 */
@Entity(tableName = "last_usage_run")
data class LastUsageRun(
    @PrimaryKey val id: String,
    val date: String
)
