/*
 * Turns UsageStatsManager event streams into per-app usage sessions, event counts, category ids
 * and limit progress. getAggregatedResult buckets events by installed package, and buildUsageStats
 * pairs each ACTIVITY_RESUMED with the next ACTIVITY_PAUSED into AppStat sessions whose lengths
 * getTotalUsage sums. getLimitItems chains these: it filters installed apps with getInstalledApps,
 * aggregates once, then totals the sessions that each limit covers. getAppItemList repeats the
 * same pairing for a single package while also counting type-12 events and relaunches. The object
 * keeps no state between calls, and each UsageEvents passed in is read to its end.
 */
package phosphorus.appusage.utils

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.LongSparseArray

import timber.log.Timber

import phosphorus.appusage.R
import phosphorus.appusage.appdetail.AppCategory
import phosphorus.appusage.limits.LimitItem
import phosphorus.appusage.model.AppDetailModel
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.model.AppStat
import phosphorus.appusage.model.LightEvent
import phosphorus.appusage.stats.TotalUsageModel
import phosphorus.appusage.storage.AppUsageStats
import phosphorus.appusage.storage.PackageCategory
import phosphorus.appusage.storage.Whitelist

/**
 * Utility class for usage statistics
 */
object StatUtils {

    /**
     * Any failure, including a null packageName hitting the !! or a package that is not installed,
     * is logged and turned into null rather than thrown.
     */
    @JvmStatic
    fun getAppName(packageName: String?, packageManager: PackageManager): String? {
        return try {
            val info = packageManager.getApplicationInfo(packageName!!, 0)
            packageManager.getApplicationLabel(info).toString()
        } catch (e: Exception) {
            Timber.e("StatisticsListViewModel %s", e.toString())
            null
        }
    }

    /**
     * The pseudo-package "total", which getLimitItems also treats as the all-apps limit, maps to a
     * string resource instead of a PackageManager lookup.
     */
    @JvmStatic
    fun getAppName(packageName: String, context: Context): String? {
        return if (packageName == "total") {
            context.getString(R.string.total_daily_usage)
        } else {
            val packageManager = context.packageManager
            getAppName(packageName, packageManager)
        }
    }

    /**
     * A null info makes the !! throw, and the catch turns that into NONE; any platform category
     * outside the listed ones also falls back to NONE.
     */
    private fun toAppCategory(applicationInfo: ApplicationInfo?): AppCategory {
        try {
            return when (applicationInfo!!.category) {
                ApplicationInfo.CATEGORY_UNDEFINED -> AppCategory.NONE
                ApplicationInfo.CATEGORY_GAME -> AppCategory.GAMES
                ApplicationInfo.CATEGORY_IMAGE -> AppCategory.IMAGE
                ApplicationInfo.CATEGORY_MAPS -> AppCategory.MAPS
                ApplicationInfo.CATEGORY_NEWS -> AppCategory.NEWS
                ApplicationInfo.CATEGORY_PRODUCTIVITY -> AppCategory.PRODUCTIVITY
                ApplicationInfo.CATEGORY_SOCIAL -> AppCategory.SOCIAL
                ApplicationInfo.CATEGORY_VIDEO -> AppCategory.VIDEO
                ApplicationInfo.CATEGORY_AUDIO -> AppCategory.AUDIO
                else -> AppCategory.NONE
            }
        } catch (e: Exception) {
            return AppCategory.NONE
        }
    }

    private fun getDefaultCategoryId(applicationInfo: ApplicationInfo?): Int {
        return toAppCategory(applicationInfo).id
    }

    /**
     * The first PackageCategory with a matching packageName wins, so a stored entry overrides the
     * default and later duplicates are ignored.
     */
    private fun findCategoryId(
        packageName: String, packageCategoryList: List<PackageCategory>,
        defaultCategory: Int
    ): Int {
        for (packageCategory in packageCategoryList) {
            if (packageCategory.packageName == packageName) {
                return packageCategory.categoryId
            }
        }
        return defaultCategory
    }

    /**
     * A totalDuration of -1 marks an open session: RESUMED opens it at its timestamp, and only a
     * PAUSED seen while it is open closes it, so extra PAUSED events are ignored. Example: RESUMED
     * at 1000 then PAUSED at 4000 records a 3000 ms session; a second RESUMED at 5000 before any
     * PAUSED restarts the session at 5000.
     */
    private fun buildUsageStats(
        eventList: List<LightEvent>?,
        packageName: String
    ): AppUsageStats {

        val timeStamps = mutableListOf<Long>()
        val appItemList = mutableListOf<AppStat>()
        val usageStats = AppUsageStats(appItemList, timeStamps, packageName)

        // A null list yields stats with empty session and timestamp lists.
        if (eventList == null) return usageStats

        // One AppStat is reused for every session, so each finished session is stored as
        // appItem.copy() rather than appItem itself.
        val appItem = AppStat()
        appItem.packageName = packageName

        // loop throughout all the events for an app
        val size = eventList.size
        for (i in 0 until size) {
            val currentEvent = eventList[i]
            val eventPackageName = currentEvent.packageName
            val eventType = currentEvent.eventType
            val timeStamp = currentEvent.timeStamp

            if (eventPackageName == packageName) {
                appItem.eventType = eventType

                if (eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    appItem.timeStamp = timeStamp
                    appItem.totalDuration = -1
                } else if (appItem.totalDuration == -1L &&
                    eventType == UsageEvents.Event.ACTIVITY_PAUSED
                ) {
                    if (appItem.timeStamp == 0L) {
                        Timber.d("AppDetailViewModel")
                    }
                    // A zero or negative length, e.g. RESUMED and PAUSED both at 1000, is dropped
                    // below but still closes the session, because totalDuration is no longer -1.
                    appItem.totalDuration = timeStamp - appItem.timeStamp

                    // Append this item to the list
                    if (appItem.totalDuration > 0) {
                        val newAppItem = appItem.copy()
                        appItemList.add(newAppItem)
                    }
                } else if (eventType == 12) {
                    // Type-12 events only add their timestamp; they leave the open session alone,
                    // though eventType above is still overwritten.
                    timeStamps.add(timeStamp)
                }
            }
        }

        return usageStats
    }

    /**
     * Linear search by package name; null when no entry matches.
     */
    private fun findApplicationInfo(
        applicationInfoList: List<ApplicationInfo>,
        packageName: String
    ): ApplicationInfo? {
        for (applicationInfo in applicationInfoList) {
            if (packageName == applicationInfo.packageName) {
                return applicationInfo
            }
        }
        return null
    }

    /**
     * Only NameNotFoundException is caught; a null packageName makes the !! throw
     * NullPointerException to the caller.
     */
    @JvmStatic
    fun getApplicationInfo(packageName: String?, context: Context): ApplicationInfo? {
        return try {
            val packageManager = context.packageManager
            packageManager.getApplicationInfo(packageName!!, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Get uid of a package name
     */
    @JvmStatic
    fun getPackageUid(context: Context, packageName: String?): Int {
        // Returns -1 for a package that is not installed; a null name throws from the !! because
        // only NameNotFoundException is caught.
        val packageManager = context.packageManager
        try {
            val applicationInfo =
                packageManager.getPackageInfo(packageName!!, PackageManager.GET_META_DATA).applicationInfo
            return applicationInfo.uid
        } catch (e: PackageManager.NameNotFoundException) {
            return -1
        }
    }

    @JvmStatic
    fun getUsageStatsManager(context: Context): UsageStatsManager {
        return context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    }

    /**
     * Seeding the map with every installed package is what limits collection to those apps: events
     * of any other package fail containsKey and are dropped. SCREEN_INTERACTIVE timestamps are the
     * exception and are recorded whatever the package.
     */
    fun getAggregatedResult(
        applicationInfoList: List<ApplicationInfo>,
        usageEvents: UsageEvents
    ): TotalUsageModel {

        val eventsHashMap: HashMap<String, MutableList<LightEvent>> = HashMap()
        // Keyed by timestamp, so two type-12 events at the same timestamp keep only the package
        // put last.
        val notificationPackages: LongSparseArray<String> = LongSparseArray()
        val screenInteractiveTimes: MutableList<Long> = ArrayList()

        // traverse through all applications of the packge manager
        // applicationInfoList all the apps that currently are installed in the system
        for (applicationInfo in applicationInfoList) {
            eventsHashMap[applicationInfo.packageName] =
                mutableListOf()
        }

        // traverse through all events that lie in the range specified
        val event = UsageEvents.Event()
        while (usageEvents.hasNextEvent()) {
            // The same Event instance is refilled by each getNextEvent call, so its fields are
            // copied into a new LightEvent before the next read.
            usageEvents.getNextEvent(event)

            if (eventsHashMap.containsKey(event.packageName)) {
                val newList = eventsHashMap[event.packageName]!!
                val lightEvent = LightEvent(event.eventType, event.timeStamp, event.packageName)
                newList.add(lightEvent)
                eventsHashMap[event.packageName] = newList
                if (event.eventType == 12) {
                    notificationPackages.put(event.timeStamp, event.packageName)
                }
            }

            if (event.eventType == UsageEvents.Event.SCREEN_INTERACTIVE) {
                screenInteractiveTimes.add(event.timeStamp)
            }
        }

        val aggregatedAppStatList = HashMap<ApplicationInfo, AppUsageStats>()
        // loop throughout all the app package names
        for (packageName in eventsHashMap.keys) {

            val applicationInfo = findApplicationInfo(applicationInfoList, packageName)
            val eventsList = eventsHashMap[packageName]

            // Packages with no events, or whose events never formed a session of positive length,
            // are left out of the result map.
            if (applicationInfo != null && eventsList != null && eventsList.size > 0) {
                val usageStats = buildUsageStats(eventsHashMap[packageName], packageName)

                if (usageStats.appStatList.isNotEmpty()) {
                    aggregatedAppStatList[applicationInfo] = usageStats
                }
            }
        }

        return TotalUsageModel(screenInteractiveTimes, notificationPackages, aggregatedAppStatList)
    }

    /**
     * add timestamp and total duration of each events
     */
    fun getAppItemList(usageEvents: UsageEvents?, packageName: String): AppDetailModel {

        // Walks the stream once for one package. A RESUMED counts as a new launch only when its
        // gap from the end of the previous stored session exceeds 200 ms. Example: a session from
        // 1000 to 4000 then RESUMED at 4100 gives a gap of 100 and is not counted, while RESUMED
        // at 4500 gives 500 and is.
        val appItemList = mutableListOf<AppStat>()
        var prevAppItem: AppStat? = null
        val event = UsageEvents.Event()
        var notifCount = 0 // notification counts
        var appLaunchNum = 0 // app launch counts

        if (usageEvents == null) {
            return AppDetailModel(0, 0, appItemList)
        }

        val appItem = AppStat()
        appItem.packageName = packageName
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            val eventPackageName = event.packageName
            val eventType = event.eventType
            val timeStamp = event.timeStamp

            if (eventPackageName == packageName) {
                appItem.eventType = eventType

                // Type-12 events only raise notifCount and leave the open session alone.
                if (eventType == 12) {
                    notifCount += 1
                } else if (eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    appItem.timeStamp = timeStamp
                    appItem.totalDuration = -1
                    // prevAppItem is set only by stored sessions, so RESUMED events before the
                    // first positive-length session never count as launches.
                    if (prevAppItem != null) {
                        val diff =
                            timeStamp - prevAppItem.timeStamp - prevAppItem.totalDuration
                        if (diff > 200) {
                            appLaunchNum += 1
                        }
                    }
                } else if (appItem.totalDuration == -1L &&
                    eventType == UsageEvents.Event.ACTIVITY_PAUSED
                ) {
                    appItem.totalDuration = timeStamp - appItem.timeStamp

                    // Append this item to the list
                    if (appItem.totalDuration > 0) {
                        prevAppItem = appItem.copy()
                        appItemList.add(prevAppItem)
                    }
                }
            }
        }

        // The first RESUMED has no previous session to compare against and is never counted above,
        // so 1 is added; a stream with no matching events still reports 1, while a null stream
        // reports 0.
        return AppDetailModel(appLaunchNum + 1, notifCount, appItemList)
    }

    /**
     * Category id for a specific application
     */
    fun getCategoryId(applicationInfo: ApplicationInfo?, packageCategoryList: List<PackageCategory>): Int {
        // The platform category is only the fallback; a PackageCategory entry for the package
        // overrides it. A null applicationInfo reaches the !!, ends in the catch and yields NONE's
        // id.
        return try {
            val defaultCategory = getDefaultCategoryId(applicationInfo)
            val packageName = applicationInfo!!.packageName
            findCategoryId(packageName, packageCategoryList, defaultCategory)
        } catch (e: Exception) {
            AppCategory.NONE.id
        }
    }

    fun getInstalledApps(packageManager: PackageManager): List<ApplicationInfo> {
        val applicationInfoList: MutableList<ApplicationInfo> = ArrayList()
        val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        for (packageInfo in packages) {
            // This one package name is always left out, whatever its launch intent.
            if (packageInfo.packageName == "phosphorus.app.usage.screen.time") continue

            // apps without a launch intent are skipped, except in-call UI packages
            val isInCallUi = packageInfo.packageName.contains("incallui")
            if (!isInCallUi && packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null) continue

            applicationInfoList.add(packageInfo)
        }

        return applicationInfoList
    }

    /**
     * Builds one LimitItem per AppLimit, reading its packageName in three ways: "total" sums every
     * non-whitelisted app, a category limit sums every app whose category id matches, and any
     * other value sums that single app's sessions. Only single-app limits carry an ApplicationInfo
     * into the LimitItem; the others pass null.
     */
    fun getLimitItems(
        context: Context,
        appLimitList: List<AppLimit>,
        usageEvents: UsageEvents,
        whitelistApps: List<Whitelist>?,
        packageCategoryList: List<PackageCategory>
    ): List<LimitItem> {
        val packageManager = context.packageManager
        val installedApps = getInstalledApps(packageManager)

        // All limits share one aggregation, so usageEvents is read only once here.
        val result = getAggregatedResult(installedApps, usageEvents)
        val aggregatedAppStatList = result.aggregatedAppStatList

        val limitItems = mutableListOf<LimitItem>()

        // set of exempt whilelist apps
        val exemptLimits = hashSetOf<String>()

        if (whitelistApps != null) {
            for (whitelistApp in whitelistApps) {
                val packageName = whitelistApp.packageName
                exemptLimits.add(packageName)
            }
        }

        // each item in limit list
        for (appLimit in appLimitList) {
            // get the app name
            val packageName = appLimit.packageName
            val appName = getAppName(packageName, context)

            var totalUsageTime = 0L
            var basicDetail: ApplicationInfo? = null

            // Whitelisted apps are left out of the total only; they still count toward their own
            // app limit and their category limits.
            if (appLimit.packageName == "total") {
                for (applicationInfo in aggregatedAppStatList.keys) {
                    // total usage should not include whitelist apps
                    if (!exemptLimits.contains(applicationInfo.packageName)) {
                        val appUsageStats = aggregatedAppStatList[applicationInfo]!!
                        totalUsageTime += getTotalUsage(appUsageStats.appStatList)
                    }
                }
            } else if (!appLimit.isCategory) {

                // find the package name in the list of application info
                // Null when the package is absent from installedApps. Its usage then stays 0.
                basicDetail = findApplicationInfo(installedApps, packageName)

                // get the total usage duration for an app
                val appUsageStats = basicDetail?.let { aggregatedAppStatList[it] }
                if (appUsageStats != null) {
                    totalUsageTime = getTotalUsage(appUsageStats.appStatList)
                }
            } else { // calculate duration for categories
                // find the name of the category
                // find the category id
                // For category limits, packageName holds an AppCategory constant name. valueOf
                // throws if it matches none.
                val currentCategory = AppCategory.valueOf(packageName)

                for (applicationInfo in aggregatedAppStatList.keys) {
                    // get the category id of the app
                    val category = getCategoryId(applicationInfo, packageCategoryList)
                    // An app counts toward the category when its stored override, or else its
                    // platform category, has this id; getCategoryId gives each app one id, so no
                    // app is counted twice for one limit.
                    if (category == currentCategory.id) {
                        val appUsageStats = aggregatedAppStatList[applicationInfo]!!
                        totalUsageTime += getTotalUsage(appUsageStats.appStatList)
                    }
                }
            }

            limitItems.add(LimitItem(appLimit, appName, totalUsageTime, basicDetail))
        }
        // sort the list
        limitItems.sort()
        return limitItems
    }

    /**
     * Get the total time of all the detail view items
     */
    fun getTotalUsage(appItemList: List<AppStat>?): Long {
        // A null list gives 0; durations are summed as stored, e.g. sessions of 3000 and 1500 ms
        // give 4500.
        var totalUsage = 0L
        if (appItemList != null) {
            for (appItem in appItemList) {
                totalUsage += appItem.totalDuration
            }
        }
        return totalUsage
    }
}
