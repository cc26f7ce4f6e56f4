/*
 * Callbacks from the statistics rows: a category row, its feature button, or an app row.
 */
package phosphorus.appusage.stats.adapter

import phosphorus.appusage.stats.UsageStatsGroup
import phosphorus.appusage.stats.UsageStatsWrapper

interface StatsAdapterListener {
    fun onGroupClicked(group: UsageStatsGroup)
    fun onFeatureClicked(group: UsageStatsGroup)
    fun onItemClicked(usageStatsWrapper: UsageStatsWrapper)
}
