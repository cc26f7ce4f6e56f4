package com.quadetra.boundrys.artemis.behavior.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per version of the main dictionary that was loaded.
 */
@Entity(tableName = "main_dict_versioning")
data class VersionEntry(
    @PrimaryKey val version: String,
    val timeEpoch: Long
)
