package phosphorus.appusage.model

/**
 * One foreground session of an app: its start and its duration in ms (-1 while still open).
 */
data class AppStat(
    var packageName: String? = null,
    var eventType: Int = 0,
    var timeStamp: Long = 0,
    var totalDuration: Long = 0
)
