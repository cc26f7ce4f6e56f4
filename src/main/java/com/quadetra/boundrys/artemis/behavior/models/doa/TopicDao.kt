/*
 * Room accessor for topic_flat_table rows, with every call a suspend function: insert or replace,
 * look up by id or name, update, and delete one row, a list of rows, rows by id or the whole
 * table.
 */
package com.quadetra.boundrys.artemis.behavior.models.doa

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.quadetra.boundrys.artemis.artemisparses.model.TopicFlat

@Dao
interface TopicDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) // Use REPLACE for upsert
    suspend fun saveAll(topics: List<TopicFlat>)

    /**
     * Returns the row id of the written row; REPLACE deletes any row with a clashing key before
     * inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopic(topic: TopicFlat): Long

    @Query("SELECT * FROM topic_flat_table WHERE id = :id")
    suspend fun getTopicById(id: Int): TopicFlat?

    @Query("SELECT * FROM topic_flat_table WHERE proper_name = :name")
    suspend fun getTopicByName(name: String): TopicFlat?

    @Update
    suspend fun updateTopic(topic: TopicFlat)

    @Delete
    suspend fun deleteTopic(topic: TopicFlat)

    @Query("DELETE FROM topic_flat_table")
    suspend fun deleteAllTopics()

    @Delete
    suspend fun deleteTopics(topics: List<TopicFlat>)

    /**
     * No ORDER BY, so which rows fill the limit is not fixed.
     */
    @Query("SELECT * FROM topic_flat_table LIMIT :limit")
    suspend fun getTopicsInBatch(limit: Int): List<TopicFlat>

    @Query("DELETE FROM topic_flat_table WHERE id IN (:ids)")
    suspend fun deleteTopicsByIds(ids: List<Int>)

    @Query("SELECT * FROM topic_flat_table")
    suspend fun getAllTopics(): List<TopicFlat>
}
