/*
 * Holds one serializable topic as four keyword lists plus a name and industry id, tests words
 * against the sufficient list, and converts itself into Topic or TopicFlat.
 */
package com.quadetra.boundrys.artemis.artemisparses.model

import androidx.room.TypeConverters
import com.quadetra.boundrys.artemis.artemisparses.model.helper.ListStringConverter
import com.quadetra.boundrys.artemis.artemisparses.model.helper.Topic
import kotlinx.serialization.Serializable

@Serializable
data class TopicSerialize(
    @TypeConverters(ListStringConverter::class)
    val keywords_sufficient: List<String>,
    @TypeConverters(ListStringConverter::class)
    val keywords_insufficient: List<String>,
    @TypeConverters(ListStringConverter::class)
    val words_around_confirm: List<String>,
    @TypeConverters(ListStringConverter::class)
    val words_around_variety: List<String>,
    val proper_name: String,
    val id_industry: String
) {
    /**
     * Exact, case-sensitive match by scanning the list, so "Bank" does not match "bank".
     */
    fun isSufficient(word: String): Boolean {
        return keywords_sufficient.contains(word)
    }

    /**
     * Only the variety words change form here: toHashSet drops duplicates and order.
     */
    fun toTopic(): Topic {
        return Topic(
            keywords_sufficient,
            keywords_insufficient,
            words_around_confirm,
            words_around_variety.toHashSet(),
            proper_name,
            id_industry
        )
    }
    /**
     * Each of the four lists goes through TopicFlat.fromKeywordsList in the same order as the
     * fields.
     */
    fun toTopicFlat(): TopicFlat {
        return TopicFlat(
            TopicFlat.fromKeywordsList(keywords_sufficient),
            TopicFlat.fromKeywordsList(keywords_insufficient),
            TopicFlat.fromKeywordsList(words_around_confirm),
            TopicFlat.fromKeywordsList(words_around_variety),
            proper_name,
            id_industry
        )
    }
}
