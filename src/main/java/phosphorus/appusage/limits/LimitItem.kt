package phosphorus.appusage.limits

import android.content.pm.ApplicationInfo
import phosphorus.appusage.model.AppLimit

/**
 * One row of the limits list: the limit, its name, the usage in ms and, for an app, its info.
 * The "total" limit sorts first, then the names.
 */
class LimitItem(
    val appLimit: AppLimit,
    val appName: String?,
    val usage: Long,
    val applicationInfo: ApplicationInfo?
) : Comparable<LimitItem> {

    override fun compareTo(other: LimitItem): Int =
        compareValuesBy(this, other, { it.appLimit.packageName != "total" }, { it.appName })
}
