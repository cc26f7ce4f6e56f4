/*
 * Pairs a company name with its ticker symbol so that each term points to the other as a stock
 * topic.
 */
package com.quadetra.boundrys.artemis.behavior.models.behavior.topic

import java.util.Locale

data class PreStockTopic(
    val company_name: String,
    val symbol: String
) {
    /**
     * Only the keys are lowercased, using the default locale: "Acme Corp" and "ACM" give key "acme
     * corp" with ["ACM"] around it, and key "acm" with ["Acme Corp"].
     */
    fun createStockTopic(): List<WordTopic> = mutableListOf(
        WordTopic(
            key = company_name.lowercase(Locale.getDefault()),
            wordsAround = listOf(symbol),
            isStock = true
        ),
        WordTopic(
            key = symbol.lowercase(Locale.getDefault()),
            wordsAround = listOf(company_name),
            isStock = true
        )
    )
}
