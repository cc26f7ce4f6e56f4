package com.quadetra.boundrys.artemis.behavior.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by category name, so an insert of an existing name replaces that row and an update built
 * from a fresh object still finds it.
 */
@Entity(tableName = "category_to_block")
data class CategoryToBlock(
    @PrimaryKey val category: String,
    var selected: Boolean,
    val subHeader: String,
    var enabled: Boolean = selected,
    val initialized: Boolean = false,
    val forBlocking: Boolean = false
)
