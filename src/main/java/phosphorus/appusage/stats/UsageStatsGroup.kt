package phosphorus.appusage.stats

import phosphorus.appusage.appdetail.AppCategory

/**
 * The apps of one category, with their time; whitelisted apps are left out of the time.
 */
class UsageStatsGroup(val appCategory: AppCategory, val totalTime: Long, val apps: List<UsageStatsWrapper>) {

    companion object {
        /**
         * The non-empty groups, longest first.
         */
        fun getAllVisibleGroups(apps: List<UsageStatsWrapper>): List<UsageStatsGroup> =
            AppCategory.values().mapNotNull { category ->
                val members = apps.filter { it.categoryId == category.id }
                if (members.isEmpty()) null
                else UsageStatsGroup(category, members.filterNot { it.isWhiteListed }.sumOf { it.totalForegroundTime }, members)
            }.sortedByDescending { it.totalTime }
    }
}
