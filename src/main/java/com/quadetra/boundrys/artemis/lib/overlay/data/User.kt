package com.quadetra.boundrys.artemis.lib.overlay.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class User(
    @PrimaryKey val userId: String
)
