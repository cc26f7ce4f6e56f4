/*
 * Holds a keyword, its context window and a family of related words, and spreads that family into
 * one topic per member.
 */
package com.quadetra.boundrys.artemis.behavior.models.behavior.topic

import java.util.Locale

class WordTopic(
    val key: String,
    val wordsAroundWindow: Int = 5,
    var wordsAround: List<String>?,
    val family: List<String> = listOf(),
    val isStock: Boolean = false
) {
    fun createWordTopicsForActions(): List<WordTopic> {
        return if (family.isEmpty()) {
            listOf()
        } else {
            // Family [Run, walk] yields keys run and walk, with families [walk] and [Run]; isStock
            // falls back to false.
            family.map {
                WordTopic(
                    key = it.lowercase(Locale.getDefault()),
                    wordsAroundWindow = wordsAroundWindow,
                    wordsAround = wordsAround,
                    family = family.filter { member -> member != it }
                )
            }
        }
    }
}
