package com.quadetra.boundrys.artemis.artemisparses.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys of the ad-word dictionary.
 */
@Serializable
data class AdDetection(val ad_keywords: List<String>)
