/*
 * Holds a list of longs, package names keyed by long, and one AppUsageStats per ApplicationInfo.
 */
package phosphorus.appusage.stats

import android.content.pm.ApplicationInfo
import android.util.LongSparseArray
import phosphorus.appusage.storage.AppUsageStats

class TotalUsageModel(
    val screenInteractiveTimes: MutableList<Long>,
    val notificationPackages: LongSparseArray<String>,
    val aggregatedAppStatList: HashMap<ApplicationInfo, AppUsageStats>
)
