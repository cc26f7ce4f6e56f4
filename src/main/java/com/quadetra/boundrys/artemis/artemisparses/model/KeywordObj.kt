/*
 * Serializable record pairing a topic and sub-header with its keywords.
 */
package com.quadetra.boundrys.artemis.artemisparses.model

import kotlinx.serialization.Serializable

@Serializable
data class KeywordObj(val topic: String, val sub_header: String, val keywords: List<String>)
