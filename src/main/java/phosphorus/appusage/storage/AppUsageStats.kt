package phosphorus.appusage.storage

import phosphorus.appusage.model.AppStat

/**
 * An app's sessions and the times of its notifications.
 */
class AppUsageStats(val appStatList: MutableList<AppStat>, val timeStamps: MutableList<Long>, val packageName: String)
