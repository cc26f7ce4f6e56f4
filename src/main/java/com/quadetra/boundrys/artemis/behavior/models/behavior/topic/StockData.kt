/*
 * Serializable map from string keys to lists of strings.
 */
package com.quadetra.boundrys.artemis.behavior.models.behavior.topic

import kotlinx.serialization.Serializable

@Serializable
data class StockData(val data: Map<String, List<String>>)
