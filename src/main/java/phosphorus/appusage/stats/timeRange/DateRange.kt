package phosphorus.appusage.stats.timeRange

import org.joda.time.LocalDate

/**
 * From start to end, both included; text labels the range.
 */
class DateRange(val start: LocalDate, val end: LocalDate, val text: CharSequence)

/**
 * [0] is the start of range.start in local time, [1] the start of the day after range.end, in ms.
 */
fun getTimeRangeArray(range: DateRange): LongArray =
    longArrayOf(range.start.toDateTimeAtStartOfDay().millis, range.end.plusDays(1).toDateTimeAtStartOfDay().millis)
