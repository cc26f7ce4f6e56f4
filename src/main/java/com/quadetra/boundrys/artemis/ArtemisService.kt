package com.quadetra.boundrys.artemis

import android.app.usage.UsageEvents
import android.content.Context
import com.quadetra.boundrys.artemis.behavior.SessionObject
import com.quadetra.boundrys.artemis.behavior.models.CategoryToBlock
import com.quadetra.boundrys.artemis.behavior.violations.PlatformViolations
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiter
import com.quadetra.boundrys.artemis.behavior.violations.VideoLimiterForeground
import com.quadetra.boundrys.artemis.interfaces.ArtemisServiceInterface
import com.quadetra.boundrys.artemis.utility.AppUsageEvents
import com.quadetra.boundrys.artemis.utility.CustomUsageEvent
import com.quadetra.boundrys.artemis.utility.adjustLastEntryIfNeeded
import com.quadetra.boundrys.artemis.utility.classifySystemApps
import com.quadetra.boundrys.artemis.utility.generateAppSessions
import com.quadetra.boundrys.artemis.utility.getActivityNameFromClassName
import com.quadetra.boundrys.artemis.utility.getAppNameFromPackage
import com.quadetra.boundrys.artemis.utility.isAccessServiceEnabled
import com.quadetra.boundrys.artemis.utility.isNotificationPermissionGranted
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The library's one ArtemisServiceInterface, over ArtemisExt's repositories. On first use it seeds
 * what only the app reads: the categories "Politics" and "Adult Content" and the foreground limiters
 * of YouTube, Instagram and TikTok, each only where no row exists yet. Every call waits for that.
 */
class ArtemisService private constructor(context: Context) : ArtemisServiceInterface {
    private val ext = ArtemisExt.getInstance(context)

    private val seeding = CoroutineScope(Dispatchers.IO).launch {
        for (category in listOf("Politics", "Adult Content")) {
            if (ext.categoryToBlockRepository.getCategory(category) == null) {
                ext.categoryToBlockRepository.insertCategory(CategoryToBlock(category, false, ""))
            }
        }
        val foregrounds = ext.videoLimiterForegroundRepository.getAllVideoForegroundLimiters().map { it.id }
        for (apk in listOf(PlatformViolations.youtubeApk, PlatformViolations.reelsApk, PlatformViolations.tiktokApk)) {
            if (apk !in foregrounds) {
                ext.videoLimiterForegroundRepository.insertVideoLimiterForeground(VideoLimiterForeground(apk, false))
            }
        }
    }

    override suspend fun getAllCategoriesSync(): List<CategoryToBlock> {
        seeding.join()
        return ext.categoryToBlockRepository.getAllCategoriesSync()
    }

    override fun getAllCategories(): Flow<List<CategoryToBlock>> = flow {
        seeding.join()
        emitAll(ext.categoryToBlockRepository.getAllCategories())
    }

    override suspend fun getCategoryToBlock(category: String): CategoryToBlock? {
        seeding.join()
        return ext.categoryToBlockRepository.getCategory(category)
    }

    override suspend fun insertCategoryToBlock(categoryToBlock: CategoryToBlock) {
        seeding.join()
        ext.categoryToBlockRepository.insertCategory(categoryToBlock).getOrThrow()
    }

    override suspend fun updateCategoryToBlock(categoryToBlock: CategoryToBlock) {
        seeding.join()
        ext.categoryToBlockRepository.updateCategory(categoryToBlock).getOrThrow()
    }

    override fun getAllVideoLimiters(): Flow<List<VideoLimiter>> = ext.videoLimiterRepository.getAllVideoLimiters()

    override suspend fun insertVideoLimiter(videoLimiter: VideoLimiter) =
        ext.videoLimiterRepository.insertVideoLimiter(videoLimiter)

    override suspend fun getAllVideoForegroundLimiters(): List<VideoLimiterForeground> {
        seeding.join()
        return ext.videoLimiterForegroundRepository.getAllVideoForegroundLimiters()
    }

    override suspend fun updateVideoLimiterForeground(videoLimiterForeground: VideoLimiterForeground) {
        seeding.join()
        ext.videoLimiterForegroundRepository.updateVideoLimiterForeground(videoLimiterForeground)
    }

    /**
     * A session runs from an activity's resume to its pause or stop (or to [endTime]); sessions are
     * merged by generateAppSessions, and a last session longer than [MAX_SESSION_MILLIS] counts as
     * the average of the others. A resume while a session is open counts as a possible crash.
     */
    override fun appUsageEvents(
        usageEvents: UsageEvents,
        startTime: Long,
        endTime: Long,
        context: Context,
        logRows: Boolean
    ): List<AppUsageEvents> {
        val events = mutableListOf<CustomUsageEvent>()
        val event = UsageEvents.Event()
        while (usageEvents.getNextEvent(event)) {
            val orientation = if (event.eventType == UsageEvents.Event.CONFIGURATION_CHANGE) event.configuration?.orientation else null
            events.add(CustomUsageEvent(event.eventType, event.packageName, event.timeStamp, event.className, orientation))
        }
        fun timesOf(type: Int) = events.filter { it.eventType == type }.map { it.timestamp }
        val unlocks = timesOf(UsageEvents.Event.KEYGUARD_HIDDEN)
        val screenOns = timesOf(UsageEvents.Event.SCREEN_INTERACTIVE)
        val screenOffs = timesOf(UsageEvents.Event.SCREEN_NON_INTERACTIVE)
        val configurationChanges = timesOf(UsageEvents.Event.CONFIGURATION_CHANGE)
        val appClasses = classifySystemApps(context.packageManager)
        val userId = ArtemisInternalUtils.getOrSetUserId(context)
        val notificationsOn = isNotificationPermissionGranted(context)
        val accessibilityOn = isAccessServiceEnabled(context)
        val countryCode = context.resources.configuration.locales[0].country

        return events.filter { it.packageName != null }.groupBy { it.packageName!! }.mapNotNull { (apk, appEvents) ->
            val rawSessions = mutableListOf<SessionObject>()
            val activityTimes = mutableMapOf<String, Long>()
            var crashes = 0
            var open: CustomUsageEvent? = null
            fun close(end: Long) {
                open?.let { start ->
                    rawSessions.add(SessionObject(start.timestamp, end - start.timestamp))
                    start.className?.let { activityTimes[it] = (activityTimes[it] ?: 0) + end - start.timestamp }
                }
                open = null
            }
            for (e in appEvents) when (e.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> {
                    if (open != null) crashes++
                    close(e.timestamp)
                    open = e
                }
                UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED -> close(e.timestamp)
            }
            close(endTime)
            if (rawSessions.isEmpty()) return@mapNotNull null

            val durations = adjustLastEntryIfNeeded(rawSessions.map { it.sessionDuration }.toMutableList(), MAX_SESSION_MILLIS)
            val sessions = generateAppSessions(rawSessions.mapIndexed { i, s -> SessionObject(s.sessionStartTime, durations[i]) })
            val total = sessions.sumOf { it.sessionDuration }
            val gaps = sessions.zipWithNext { a, b -> b.sessionStartTime - a.sessionStartTime - a.sessionDuration }
            val interactions = appEvents.filter { it.eventType == UsageEvents.Event.USER_INTERACTION }.map { it.timestamp }
            fun SessionObject.holds(time: Long) = time in sessionStartTime..sessionStartTime + sessionDuration
            fun SessionObject.follows(times: List<Long>) = times.any { it in sessionStartTime - CORRELATION_MILLIS..sessionStartTime }
            fun SessionObject.screenOn() = (screenOffs.lastOrNull { it <= sessionStartTime } ?: Long.MIN_VALUE) <=
                (screenOns.lastOrNull { it <= sessionStartTime } ?: startTime)

            AppUsageEvents(
                idDevice = userId,
                apk = apk,
                totalUsageTimeMillis = total,
                timeDate = startTime,
                notificationsOn = notificationsOn,
                accessibilityOn = accessibilityOn,
                countryCode = countryCode,
                app = getAppNameFromPackage(context, apk),
                totalForegroundTime = total,
                appLaunchCount = sessions.size,
                sessionCount = rawSessions.size,
                averageSessionDuration = total / sessions.size,
                userInteractionCount = interactions.size,
                screenUnlockCorrelationCount = sessions.count { it.follows(unlocks) },
                possibleCrashes = crashes,
                totalBackgroundTime = gaps.sum(),
                averageBackgroundDuration = if (gaps.isEmpty()) 0 else gaps.sum() / gaps.size,
                screenOnAppUseCorrelationCount = sessions.count { it.follows(screenOns) },
                configurationChangeCount = configurationChanges.count { time -> sessions.any { it.holds(time) } },
                screenOnTimeWhileInForeground = sessions.filter { it.screenOn() }.sumOf { it.sessionDuration },
                interactionFrequency = if (total > 0) interactions.size / (total / 60000.0) else 0.0,
                inactiveSessionCount = sessions.count { s -> interactions.none { s.holds(it) } },
                peakUsageTimes = sessions.groupingBy {
                    Calendar.getInstance().apply { timeInMillis = it.sessionStartTime }.get(Calendar.HOUR_OF_DAY)
                }.eachCount(),
                averageTimeBetweenSessions = sessions.zipWithNext { a, b -> b.sessionStartTime - a.sessionStartTime }
                    .let { if (it.isEmpty()) 0 else it.sum() / it.size },
                sessionLengthDistribution = sessions,
                mostUsedActivities = activityTimes.entries.sortedByDescending { it.value }.take(3)
                    .map { getActivityNameFromClassName(context, apk, it.key) },
                anomaliesDetected = rawSessions.count { it.sessionDuration > MAX_SESSION_MILLIS },
                isSystemApp = appClasses[apk] ?: "USER_APP"
            ).also { if (logRows) Timber.d("App usage: $it") }
        }
    }

    companion object {
        private const val MAX_SESSION_MILLIS = 3 * 60 * 60 * 1000L
        private const val CORRELATION_MILLIS = 5000L

        @Volatile
        private var instance: ArtemisService? = null

        fun getInstance(context: Context): ArtemisService = instance ?: synchronized(this) {
            instance ?: ArtemisService(context.applicationContext).also { instance = it }
        }
    }
}
