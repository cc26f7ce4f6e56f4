package phosphorus.appusage.stats

import com.github.mikephil.charting.data.BarDataSet

/**
 * Durations in ms; averageUsage is -1 when there is no average.
 */
class StatisticListData(
    val usageStatsWrapperList: List<UsageStatsWrapper>,
    val usageStatsGroupList: List<UsageStatsGroup>,
    val timeRange: LongArray,
    val barDataSet: BarDataSet,
    val totalDuration: Long,
    val averageUsage: Long,
    val totalUnlocks: Int,
    val totalNotificationCount: Int
)
