package phosphorus.appusage.main

import org.joda.time.LocalDate
import phosphorus.appusage.stats.timeRange.RangeType

/**
 * Told by MainActivity of every change of the range or of the date.
 */
interface DatePickerInterface {
    fun onSelectedTimeRangePosChanged(rangeType: RangeType, currentDate: LocalDate)
}
