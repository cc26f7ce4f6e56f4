package com.quadetra.boundrys.artemis.behavior.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "word_count_table")
data class WordCount(
    @PrimaryKey val word: String,
    val count: Int
)
