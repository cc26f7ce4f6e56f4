package phosphorus.appusage.stats.timeRange

import org.joda.time.LocalDate

/**
 * Turns a date into the day, the week (from Monday) or the month of rangeType that holds it.
 */
class TimeRangeDecorator(var rangeType: RangeType = RangeType.DAY) {

    fun getDateRange(date: LocalDate): DateRange = when (rangeType) {
        RangeType.DAY -> DateRange(date, date, date.toString("EEE, d MMM yyyy"))
        RangeType.WEEK -> {
            val start = date.withDayOfWeek(1)
            val end = start.plusDays(6)
            DateRange(start, end, start.toString("d MMM") + " - " + end.toString("d MMM yyyy"))
        }
        RangeType.MONTH -> {
            val start = date.withDayOfMonth(1)
            DateRange(start, start.dayOfMonth().withMaximumValue(), date.toString("MMMM yyyy"))
        }
    }
}
