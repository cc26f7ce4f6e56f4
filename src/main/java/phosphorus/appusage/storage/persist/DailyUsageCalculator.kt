package phosphorus.appusage.storage.persist

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import phosphorus.appusage.storage.model.AppUsage
import phosphorus.appusage.storage.model.DailyUsage
import phosphorus.appusage.storage.model.Session
import phosphorus.appusage.utils.LocalDateUtils
import phosphorus.appusage.utils.StatUtils

/**
 * Builds DailyUsage rows from the system's usage events, one per local day, keyed by the day's
 * midnight UTC in ms.
 */
object DailyUsageCalculator {

    /**
     * Null when the day has no usage and no unlock.
     */
    fun getDailyUsage(
        date: LocalDate,
        usageStatsManager: UsageStatsManager,
        packageManager: PackageManager,
        installedApps: List<ApplicationInfo>,
        context: Context,
        isMonthly: Boolean
    ): DailyUsage? {
        val begin = date.toDateTimeAtStartOfDay().millis
        val end = date.plusDays(1).toDateTimeAtStartOfDay().millis
        // Sessions are paired and notifications counted the way StatUtils does it.
        val result = StatUtils.getAggregatedResult(installedApps, usageStatsManager.queryEvents(begin, end))
        val apps = result.aggregatedAppStatList.map { (info, stats) ->
            AppUsage(
                info.packageName,
                packageManager.getApplicationLabel(info).toString(),
                StatUtils.getTotalUsage(stats.appStatList),
                stats.timeStamps.size,
                stats.appStatList.map { Session(it.timeStamp, it.totalDuration.toFloat()) }
            )
        }
        val unlock = countUnlocks(usageStatsManager.queryEvents(begin, end))
        if (apps.isEmpty() && unlock == 0) return null
        return DailyUsage(date.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis, unlock, apps)
    }

    /**
     * The days from date to the end of its month (a week when not isMonthly), up to today.
     */
    fun getDailyUsages(
        date: LocalDate,
        usageStatsManager: UsageStatsManager,
        packageManager: PackageManager,
        installedApps: List<ApplicationInfo>,
        context: Context,
        isMonthly: Boolean
    ): List<DailyUsage>? {
        val last = if (isMonthly) date.dayOfMonth().withMaximumValue() else date.plusDays(6)
        val dailyUsages = mutableListOf<DailyUsage>()
        var day = date
        while (!day.isAfter(last) && !LocalDateUtils.isTomorrow(day)) {
            getDailyUsage(day, usageStatsManager, packageManager, installedApps, context, isMonthly)?.let { dailyUsages += it }
            day = day.plusDays(1)
        }
        return dailyUsages
    }

    private fun countUnlocks(usageEvents: UsageEvents): Int {
        var unlocks = 0
        val event = UsageEvents.Event()
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.KEYGUARD_HIDDEN) unlocks++
        }
        return unlocks
    }
}
