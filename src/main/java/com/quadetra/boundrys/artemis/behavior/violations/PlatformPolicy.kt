package com.quadetra.boundrys.artemis.behavior.violations

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "platform_policy")
data class PlatformPolicy(
    @PrimaryKey val apk: String,
    val policy: String
)
