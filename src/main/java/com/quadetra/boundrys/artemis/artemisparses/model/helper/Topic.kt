/*
 * Room entity for a topic: word lists, a name and an industry id, with list and set columns stored
 * as JSON through the converters.
 */
package com.quadetra.boundrys.artemis.artemisparses.model.helper

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.quadetra.boundrys.artemis.artemisparses.model.TopicFlat
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "topic_table")
data class Topic(
    @TypeConverters(ListStringConverter::class)
    val keywords_sufficient: List<String>,
    @TypeConverters(ListStringConverter::class)
    val keywords_insufficient: List<String>,
    @TypeConverters(ListStringConverter::class)
    val words_around_confirm: List<String>,
    @TypeConverters(SetStringConverter::class)
    val words_around_variety: HashSet<String>,
    val proper_name: String,
    val id_industry: String
) {
    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode and copy;
     * it stays null until Room assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null

    fun isSufficient(word: String): Boolean {
        // Exact, case-sensitive match against the sufficient keywords only.
        return keywords_sufficient.contains(word)
    }

    fun toTopicFlat(): TopicFlat {
        // Each collection becomes one string, so ["a","b"] gives "a,b" and an empty list gives "";
        // the set's order follows HashSet iteration.
        return TopicFlat(
            keywords_sufficient.joinToString(separator = ","),
            keywords_insufficient.joinToString(separator = ","),
            words_around_confirm.joinToString(separator = ","),
            words_around_variety.joinToString(separator = ","),
            proper_name,
            id_industry
        )
    }
}
