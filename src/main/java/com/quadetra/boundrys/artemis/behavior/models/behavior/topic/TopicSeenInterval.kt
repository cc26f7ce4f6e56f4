/*
 * Room entity for word_seen_table, holding one row per sighting of a word. Each row carries the
 * user, product, app, time stored three ways, sentiment and optional context fields.
 */
package com.quadetra.boundrys.artemis.behavior.models.behavior.topic

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "word_seen_table")
data class TopicSeenInterval (
    var userId: String,
    val product: String,
    val word: String,
    val apk: String,
    val timeEpoch: Long,
    val timeDate: String,
    val timeHms: String,
    var wordsAroundVariety: String? = "",
    var wordsAroundIndustry: String? = "",
    var sentiment: Double,
    var isAd: Boolean = false,
    var eventType: String? = null,
    var idEncounter: String? = null,
    var parentRow: Boolean? = false,
    var appName: String? = null,
    var idPanelist: String? = null
) {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
