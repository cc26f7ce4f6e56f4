/*
 * Room entity that stores a topic's word lists as comma-joined text columns. The companion helpers
 * flatten lists and sets for storage, and toTopic splits every column back out to build a Topic.
 */
package com.quadetra.boundrys.artemis.artemisparses.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.quadetra.boundrys.artemis.artemisparses.model.helper.Topic
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "topic_flat_table")
data class TopicFlat(
    val keywords_sufficient: String,
    val keywords_insufficient: String,
    val words_around_confirm: String,
    val words_around_variety: String,
    val proper_name: String,
    val id_industry: String) {
    /**
     * Stays null until Room inserts the row and assigns the generated key.
     */
    @PrimaryKey(autoGenerate = true) var id: Int? = null

    companion object {
        /**
         * Entries must not contain commas, because the readers below split on every comma.
         */
        fun fromKeywordsList(keywords: List<String>): String {
            return keywords.joinToString(",");
        }

        fun fromWordsAroundSet(words: HashSet<String>): String {
            return words.joinToString(",");
        }
    }

    fun toTopic(): Topic {
        return Topic(
            toKeywordsSufficientList(),
            toKeywordsInsufficientList(),
            toWordsAroundConfirmList(),
            toWordsAroundVarietySet(),
            proper_name,
            id_industry
        )
    }

    /**
     * Trims each piece and drops blanks, so " a, ,b" gives [a, b] and an empty column gives an
     * empty list.
     */
    fun toKeywordsSufficientList(): List<String> {
        return keywords_sufficient.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun toKeywordsInsufficientList(): List<String> {
        return keywords_insufficient.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun toWordsAroundConfirmList():List<String>{
        return words_around_confirm.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Duplicate words collapse, and the order from the column is not kept.
     */
    fun toWordsAroundVarietySet(): HashSet<String>{
        return words_around_variety.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toHashSet()
    }
}
