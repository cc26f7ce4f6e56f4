package com.quadetra.boundrys.artemis.artemisparses.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys of the config dictionary.
 */
@Serializable
data class Config(val restricted_apps: List<String>)
