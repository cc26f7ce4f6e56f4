/*
 * Holds one app's usage figures for the statistics list and orders wrappers by foreground time.
 */
package phosphorus.appusage.stats

class UsageStatsWrapper(
    val totalForegroundTime: Long,
    val appName: String,
    val packageName: String,
    val categoryId: Int,
    var notificationCount: Int = 0,
    val sessionCount: Int = 0,
    var isWhiteListed: Boolean = false
) :
    Comparable<UsageStatsWrapper> {
    override fun compareTo(other: UsageStatsWrapper): Int {
        // The reversed operands sort the longest time first.
        return other.totalForegroundTime.compareTo(totalForegroundTime)
    }

}
