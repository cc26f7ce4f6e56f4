/*
 * Room accessor that stores TopicSeenInterval rows in word_seen_table, counts them, reads them all
 * back or clears the table.
 */
package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.quadetra.boundrys.artemis.behavior.models.behavior.topic.TopicSeenInterval

@Dao
interface TopicSeenDAO {

    /**
     * REPLACE overwrites any stored interval with the same key rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(topicSeenInterval: TopicSeenInterval)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAll(topicSeenIntervals: List<TopicSeenInterval>)

    @Query("SELECT Count(*) FROM word_seen_table")
    suspend fun count(): Int

    /**
     * Empties the table without touching its schema.
     */
    @Query("DELETE FROM word_seen_table")
    suspend fun nukeTable()

    @Query("SELECT * FROM word_seen_table")
    suspend fun getAll(): List<TopicSeenInterval>
}
