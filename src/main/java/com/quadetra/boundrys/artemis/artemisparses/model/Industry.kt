package com.quadetra.boundrys.artemis.artemisparses.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys of the industry dictionary.
 */
@Serializable
data class Industry(val id_industry: String, val words_around_industry: List<String>)
