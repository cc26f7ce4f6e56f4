/*
 * Carries one usage event's type, package, timestamp, class and nullable configuration.
 */
package com.quadetra.boundrys.artemis.utility

data class CustomUsageEvent(
    val eventType: Int,
    val packageName: String?,
    val timestamp: Long,
    val className: String?,
    val configuration: Int?
)
