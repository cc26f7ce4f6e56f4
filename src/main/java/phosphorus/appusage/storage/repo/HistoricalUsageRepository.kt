/*
 * Builds the per-range usage statistics behind the statistics list and bar chart.
 * getStatisticListData drives it: collectDailyUsages gathers one DailyUsage per day, either from
 * the database cache or computed by DailyUsageCalculator, and their AppUsage rows are grouped by
 * package. Each package is then filtered, categorised and marked as whitelisted or not.
 * Non-whitelisted sessions go to createBarEntries, which sums them into hour or day buckets, and
 * computeAverageUsage derives the per-bar mean from those buckets.
 */
package phosphorus.appusage.storage.repo

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import java.util.Calendar
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

import phosphorus.appusage.isAtLeastAWeekApart
import phosphorus.appusage.stats.StatisticListData
import phosphorus.appusage.stats.UsageStatsGroup
import phosphorus.appusage.stats.UsageStatsWrapper
import phosphorus.appusage.stats.timeRange.DateRange
import phosphorus.appusage.stats.timeRange.getTimeRangeArray
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.storage.PackageCategory
import phosphorus.appusage.storage.model.AppUsage
import phosphorus.appusage.storage.model.DailyUsage
import phosphorus.appusage.storage.model.Session
import phosphorus.appusage.storage.persist.DailyUsageCalculator
import phosphorus.appusage.utils.LocalDateUtils
import phosphorus.appusage.utils.StatUtils
import phosphorus.appusage.utils.chart.ChartUtils

class HistoricalUsageRepository(
    private val appDatabase: AppDatabase,
    private val packageManager: PackageManager,
    private val usageStatsManager: UsageStatsManager,
    private val context: Context
) {
    /**
     * Read once when the repository is built and handed to every DailyUsageCalculator call, so
     * apps installed later are not in this list until a new repository is made.
     */
    private val installedApps = StatUtils.getInstalledApps(packageManager)

    /**
     * Bars come out in ascending bucket order because the TreeMap sorts the keys; several sessions
     * in one bucket stack into one bar.
     */
    private fun createBarEntries(sessions: List<Session>, timeRange: LongArray): List<BarEntry> {
        val granularity = ChartUtils.getXAxisGranularity(timeRange)
        val entries = mutableListOf<BarEntry>()

        // Create a map to hold the value associated with each key
        val durationByBucket = HashMap<Float, Float>() // Float type is used because of BarEntry constructor

        for (session in sessions) {
            // With hourly granularity and a range starting at 0, sessions at 1,800,000 ms and
            // 3,000,000 ms both land in bucket 0.0, so two 60,000 ms sessions give one bar of
            // 120,000.
            val timeInUnit = session.timestamp.toTimeUnits(granularity, timeRange[0])
            var duration = session.duration
            // Zero or negative durations are dropped, so they never create an empty bar.
            if (duration <= 0f) {
                continue
            }
            durationByBucket[timeInUnit]?.let {
                // If the key already exists in the map, add the existing value to the current value
                duration += it
            }
            durationByBucket[timeInUnit] = duration // Update the map with the new sum
        }

        val sortedMap = TreeMap(durationByBucket)
        for (timeInUnit in sortedMap.entries) {
            entries += BarEntry(timeInUnit.key, timeInUnit.value)
        }
        return entries
    }

    private fun computeAverageUsage(
        totalUsage: Long,
        entries: List<BarEntry>,
        timeRange: LongArray
    ): Long {
        // -1 means no average: it is returned when there are fewer than two bars.
        var average = -1L
        if (entries.size > 1) {
            var barCount = entries.size
            val currentTime = System.currentTimeMillis()
            // If now lies strictly inside the range, the bar for the current hour or day is still
            // filling. Its usage and its slot are taken out so the partial period does not pull
            // the mean down.
            val currentPeriodInRange = currentTime > timeRange[0] && currentTime < timeRange[1]

            var usageToAverage = totalUsage
            if (currentPeriodInRange) {
                val granularity = ChartUtils.getXAxisGranularity(timeRange)
                val timeInUnit = currentTime.toTimeUnits(granularity, timeRange[0])

                // Example: total 600 over 3 bars with the current bar at 150 gives (600 - 150) / 2
                // = 225. Long division truncates.
                entries.firstOrNull { it.x == timeInUnit }?.let {
                    usageToAverage -= it.y.toLong()
                    barCount--
                }
            }
            if (barCount > 0) {
                average = usageToAverage / barCount
            }
        }
        return average
    }

    private fun findApplicationInfo(packageName: String): ApplicationInfo? {
        return try {
            packageManager.getApplicationInfo(packageName, 0)
        } catch (e: Exception) {
            null
        }
    }

    private fun getAllPackageCategories(): List<PackageCategory> {
        return appDatabase.appDao().getAllPackageCategoriesSync()
    }

    private fun collectDailyUsages(
        dateRange: DateRange,
    ): List<DailyUsage> {
        val dailyUsageList = mutableListOf<DailyUsage>()
        var currentDate = dateRange.start

        // Ranges a week or longer are fetched in one batch call that receives only the start date.
        // Shorter ranges are loaded day by day, with the end date included.
        if (isAtLeastAWeekApart(dateRange.start.toString("yyyy-MM-dd"), dateRange.end.toString("yyyy-MM-dd"))) {
            val monthlyUsages = getMonthlyUsages(currentDate, true)
            monthlyUsages?.let { dailyUsageList.addAll(it) }
        } else {
            // Days that load as null are skipped, so the list can be shorter than the number of
            // days.
            while (!currentDate.isAfter(dateRange.end)) {
                loadDailyUsage(currentDate)?.let { dailyUsageList.add(it) }
                currentDate = currentDate.plusDays(1)
            }
        }
        return dailyUsageList
    }

    private fun loadDailyUsage(
        date: LocalDate,
        isMonthly: Boolean = false
    ): DailyUsage? {
        // A future day has no usage, so nothing is queried or computed for it.
        if (LocalDateUtils.isTomorrow(date)) {
            return null
        }
        var dailyUsage: DailyUsage? = null
        val isToday = LocalDateUtils.isToday(date)

        // Today is never read from the cache, because its usage is still growing. The cache key is
        // the date's midnight in UTC, in milliseconds.
        if (!isToday) {
            dailyUsage = appDatabase.appDao().getDailyUsage(date.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
        }
        if (dailyUsage == null) {
            dailyUsage = DailyUsageCalculator.getDailyUsage(
                date, usageStatsManager,
                packageManager,
                installedApps,
                context,
                isMonthly
            )
            // Today's usage is not stored in the database
            if (dailyUsage != null) {
                // Past days are written back, so the next request for that day is served from the
                // database instead of recomputed.
                if (!isToday) {
                    appDatabase.appDao().insertDailyUsage(dailyUsage)
                }
            }

        }
        return dailyUsage
    }


    private fun getMonthlyUsages(
        date: LocalDate,
        isMonthly: Boolean
    ): List<DailyUsage>? {
        val dailyUsages = DailyUsageCalculator.getDailyUsages(
            date, usageStatsManager,
            packageManager,
            installedApps,
            context,
            isMonthly
        )

        return dailyUsages
    }

    private fun getWhitelistPackageNames(): Set<String> {
        val whiteList = appDatabase.appDao().getAllWhitelistSync()

        // A null whitelist is treated as empty, so no app is marked.
        return if (whiteList != null) {
            whiteList.map { it.packageName }.toSet()
        } else {
            emptySet()
        }
    }

    fun getStatisticListData(
        range: DateRange,
        packageFilter: String? = null,
        categoryFilter: Int? = null,
        ignoreWhiteList: Boolean = false
    ): StatisticListData {
        val dailyUsages = collectDailyUsages(range)

        val timeRangeArray = getTimeRangeArray(range)
        val whitelistedPackageNames = getWhitelistPackageNames()

        val appStatistics = mutableListOf<UsageStatsWrapper>()
        val sessions = mutableListOf<Session>()
        val allPackageCategories = getAllPackageCategories()

        val usagesByPackage = HashMap<String, MutableList<AppUsage>?>()

        var totalUnlocks = 0
        for (dailyUsage in dailyUsages) {
            // Unlocks are summed over all days before any filter runs, so package and category
            // filters do not change this total.
            totalUnlocks += dailyUsage.unlock

            for (appUsage in dailyUsage.apps) {
                // Each package collects its AppUsage rows from every day in the range, in day
                // order.
                usagesByPackage[appUsage.packageName]?.let {
                    it += appUsage
                } ?: run {
                    val newApps = mutableListOf(appUsage)
                    usagesByPackage[appUsage.packageName] = newApps
                }
            }
        }

        var totalDuration = 0L
        var totalNotificationCount = 0

        for (packageName in usagesByPackage.keys) {
            if (packageFilter != null && packageFilter != packageName) continue
            val appUsages = usagesByPackage[packageName] ?: continue
            val duration = appUsages.sumOf { it.duration }
            // The display name comes from the package's first row.
            val name = appUsages.first().name
            val category = StatUtils.getCategoryId(
                findApplicationInfo(packageName),
                allPackageCategories
            )
            // The category check needs the computed id, so it runs after the package filter and
            // the app info lookup.
            if (categoryFilter != null && categoryFilter != category) continue
            val notificationCount = appUsages.sumOf { it.notCount }
            val sessionsCount = appUsages.sumOf { it.sessions.size }
            val appStat = UsageStatsWrapper(
                duration,
                name,
                packageName,
                category,
                notificationCount,
                sessionsCount
            )
            // Whitelisted apps stay in the list with a flag but add nothing to the duration and
            // notification totals or to the chart. ignoreWhiteList counts them like any other app.
            if (!ignoreWhiteList && whitelistedPackageNames.contains(packageName)) {
                appStat.isWhiteListed = true
            } else {
                totalDuration += duration
                totalNotificationCount += notificationCount
                val perAppSessions = mutableListOf<Session>()
                appUsages.forEach {
                    perAppSessions += it.sessions
                }
                sessions += perAppSessions
            }
            appStatistics += appStat
        }

        // Order comes from UsageStatsWrapper's own comparison, and the sorted list is what the
        // groups are built from.
        appStatistics.sort()
        val groups = UsageStatsGroup.getAllVisibleGroups(appStatistics)

        val entries = createBarEntries(sessions, timeRangeArray)
        // The empty label and disabled values leave the bars unlabelled.
        val dataSet = BarDataSet(entries, "").apply {
            setDrawValues(false)
        }

        return StatisticListData(
            appStatistics,
            groups,
            timeRangeArray,
            dataSet,
            totalDuration,
            computeAverageUsage(
                totalDuration,
                entries,
                timeRangeArray
            ),
            totalUnlocks,
            totalNotificationCount
        )
    }

    /**
     * Elapsed time is truncated to whole hours when the granularity is HOUR_OF_DAY, else to whole
     * days; 90 minutes after the range start gives 1.0 in hour mode.
     */
    private fun Long.toTimeUnits(granularity: Int, beginRange: Long): Float {
        return if (granularity == Calendar.HOUR_OF_DAY) {
            TimeUnit.MILLISECONDS.toHours(this - beginRange).toFloat()
        } else {
            TimeUnit.MILLISECONDS.toDays(this - beginRange).toFloat()
        }
    }
}
