package phosphorus.appusage.stats.timeRange

/**
 * In the order of the range spinner.
 */
enum class RangeType {
    DAY,
    WEEK,
    MONTH
}
