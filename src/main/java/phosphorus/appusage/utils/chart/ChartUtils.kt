package phosphorus.appusage.utils.chart

import java.util.Calendar
import java.util.concurrent.TimeUnit

object ChartUtils {

    /**
     * Hours for a range of one day (23 to 25 hours with a clock change), days otherwise.
     */
    fun getXAxisGranularity(timeRange: LongArray): Int =
        if (TimeUnit.MILLISECONDS.toDays(timeRange[1] - timeRange[0]) <= 1) Calendar.HOUR_OF_DAY else Calendar.DAY_OF_MONTH
}
