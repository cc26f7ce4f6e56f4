/*
 * Counts of launches and notifications, with the sessions as AppStat entries.
 */
package phosphorus.appusage.model

class AppDetailModel(val launchCount: Int, val notificationCount: Int, val sessions: List<AppStat>)
