/*
 * Holds one per-app usage record for a device as a data class: identifiers, usage and session
 * timings, interaction and crash counts, and distributions such as peakUsageTimes and
 * sessionLengthDistribution built from SessionObject entries, with equality and copy generated
 * from all constructor fields.
 */
package com.quadetra.boundrys.artemis.utility

import com.quadetra.boundrys.artemis.behavior.SessionObject

/**
 * Only totalNotifications is mutable and defaults to 0, so it can be set after construction;
 * notificationsOn and accessibilityOn accept null, and isSystemApp is a String rather than a
 * Boolean.
 */
data class AppUsageEvents(
    val idDevice : String,
    val apk : String,
    val totalUsageTimeMillis : Long,
    val timeDate : Long,
    val notificationsOn : Boolean?,
    val accessibilityOn : Boolean?,
    val countryCode : String,
    val app : String,
    val totalForegroundTime : Long,
    val appLaunchCount : Int,
    val sessionCount : Int,
    val averageSessionDuration : Long,
    val userInteractionCount : Int,
    val screenUnlockCorrelationCount : Int,
    val possibleCrashes : Int,
    val totalBackgroundTime : Long,
    val averageBackgroundDuration:Long,
    val screenOnAppUseCorrelationCount:Int,
    val configurationChangeCount : Int,
    val screenOnTimeWhileInForeground:Long,
    val interactionFrequency: Double,
    val inactiveSessionCount : Int,
    val peakUsageTimes:Map<Int,Int>,
    val averageTimeBetweenSessions:Long,
    val sessionLengthDistribution: List<SessionObject>,
    val mostUsedActivities: List<String>,
    val anomaliesDetected:Int,
    val isSystemApp:String,
    var totalNotifications : Int = 0
)
