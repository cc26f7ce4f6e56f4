/*
 * Compares a Joda LocalDate with the device's current local date: today, or the day after.
 */
package phosphorus.appusage.utils

import org.joda.time.LocalDate

object LocalDateUtils {

    fun isToday(date: LocalDate): Boolean = date == LocalDate.now()

    fun isTomorrow(date: LocalDate): Boolean = date == LocalDate.now().plusDays(1)
}
