/*
 * Holds one app's usage on a date: total time, install and update times, and launch count.
 */
package com.quadetra.boundrys.artemis.behavior.models.behavior.usage

data class AppUsageData(
    val app: String,
    val packageName: String,
    var totalUsageTimeMillis: Long,
    var firstInstallTimeMillis: Long,
    var updateTimeMillis: Long,
    val date: String,
    val launchCount: Int = 0
)
