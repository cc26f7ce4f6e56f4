package phosphorus.appusage.stats

import android.content.pm.ApplicationInfo
import android.util.LongSparseArray
import phosphorus.appusage.storage.AppUsageStats

class TotalUsageModel(
    val shutDownList: MutableList<Long>,
    val interactivePeriod: LongSparseArray<String>,
    val aggregatedAppStatList: HashMap<ApplicationInfo, AppUsageStats>
)
